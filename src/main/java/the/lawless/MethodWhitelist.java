/*
 * Lists the method names MainActivity may declare, and WindowFocusTask checks MainActivity's
 * declared methods against these keys. The keys are lifecycle and callback names plus the same
 * names with a trailing p. Only key presence is checked, never the values. A method added to
 * MainActivity without a matching key here makes WindowFocusTask call onTamperDetected at startup.
 */
package the.lawless;

import java.util.HashMap;

class MethodWhitelist
{
   final MainActivity activity;
   /**
    * Raw HashMap keyed by method name; it is public so WindowFocusTask can call containsKey on it
    * directly.
    */
   public HashMap methodNames;
   
   public MethodWhitelist(MainActivity activity)
   {
      super();
      this.activity = activity;
      this.methodNames = new HashMap();
      // Keys must match MainActivity's declared method names exactly, including case.
      this.methodNames.put("onCreate", "asfsdfasf");
      this.methodNames.put("onStart", "sdgvxbvn");
      this.methodNames.put("onBackPressed", "nhvnd4646dg");
      this.methodNames.put("onKeyDown", "asdcf45teg");
      this.methodNames.put("onPause", "xvftg5yhdtfb");
      this.methodNames.put("onResume", "sfgr45y6yh");
      this.methodNames.put("onStop", "set45yrh");
      this.methodNames.put("onRestart", "sg4gthf");
      this.methodNames.put("onDestroy", "fse4tgsrd");
      this.methodNames.put("onActivityResult", "sr456tyhdt");
      this.methodNames.put("onCreateDialog", "jkhb7eudauwh8a");
      this.methodNames.put("onCreatep", "asfsdsdfasf");
      this.methodNames.put("onStartp", "sdgvxbvnssa");
      this.methodNames.put("onBackPressedp", "nhvnddd4646dg");
      this.methodNames.put("onKeyDownp", "asdcf45ffteg");
      this.methodNames.put("onPausep", "xvftg5yhggdtfb");
      this.methodNames.put("onResumep", "sfgr45hy6yh");
      this.methodNames.put("onStopp", "seth45yrh");
      this.methodNames.put("onRestartp", "sg4ggthf");
      this.methodNames.put("onDestroyp", "fse4tgfsrd");
      this.methodNames.put("onActivityResultp", "sr456sdtyhdt");
      this.methodNames.put("onCreateDialogp", "jkhb7eussdauwh8a");
   }
}
