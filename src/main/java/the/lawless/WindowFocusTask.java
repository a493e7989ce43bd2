/*
 * Waits off the UI thread until the activity's window gains focus. Then, on the UI thread, it
 * marks the activity ready, initialises the game state and checks MainActivity's declared methods
 * against MethodWhitelist. Last, it creates and shows the main menu. The check runs before the
 * menu exists, so onTamperDetected is called before any menu appears.
 */
package the.lawless;

import android.os.AsyncTask;

import java.lang.reflect.Method;

class WindowFocusTask extends AsyncTask
{
   final MainActivity mainActivity;
   
   WindowFocusTask(MainActivity mainActivity)
   {
      super();
      this.mainActivity = mainActivity;
   }
   
   @Override
   protected Object doInBackground(Object[] params)
   {
      // Waits until the activity window has focus
      while(true)
      {
         // Polls MainActivity.instance rather than mainActivity, so it tracks the most recently
         // created activity.
         if(MainActivity.instance.hasWindowFocus())
         {
            return null;
         }
      }
   }
   
   @Override
   protected void onPostExecute(Object result)
   {
      mainActivity.ready = true;
      mainActivity.gameManager = GameState.getInstance2();
      mainActivity.gameManager.initialize();
      MethodWhitelist whitelist = new MethodWhitelist(mainActivity);
      Method[] methods = MainActivity.class.getDeclaredMethods();
      int methodCount = methods.length;
      int index = 0;
      // Every method declared on MainActivity must be in the whitelist
      while(index < methodCount)
      {
         Method method = methods[index];
         if(!whitelist.methodNames.containsKey(method.getName()) || method.getName().equals("SmartDataRestoreForYou"))
         {
            mainActivity.gameManager.onTamperDetected();
            while(true)
            {
            }
         }
         ++index;
      }
      // The menu is built from the activity's base context, and onMenuCreated runs after the menu
      // field is set but before the menu is shown.
      mainActivity.menu = new MainMenuScreen(MainActivity.instance.getBaseContext());
      mainActivity.gameManager.onMenuCreated();
      mainActivity.menu.show();
   }
}
