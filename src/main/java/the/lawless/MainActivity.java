/*
 * Hosts the game, with each lifecycle callback forwarding to the GameState singleton held in
 * gameManager and to the main menu once that exists. onCreate sets a full-screen window, shows the
 * game layout and starts WindowFocusTask. That task sets ready, initialises the game state and
 * builds the menu only after the window gains focus; until then menu is null, so callbacks check
 * it first. onStart fetches the singleton again before onResume uses it.
 */
package the.lawless;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class MainActivity extends Activity
{
   /**
    * Static handle to the last created activity; WindowFocusTask polls its window focus and builds
    * the menu from its base context.
    */
   public static Activity instance;
   public GameState gameManager;
   /**
    * False from onCreate until WindowFocusTask's onPostExecute sets it.
    */
   public boolean ready;
   public MainMenuScreen menu;
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // Billing sees the result first, and super runs only when a helper exists and reports that
      // it did not handle the result.
      if(this.gameManager != null && this.gameManager.billingHelper != null && !this.gameManager.billingHelper.handleActivityResult(requestCode, resultCode, data))
      {
         super.onActivityResult(requestCode, resultCode, data);
      }
   }
   
   @Override
   public void onBackPressed()
   {
      // Back is offered to the game state, then to the menu. If neither consumes it, the task
      // moves to the back instead of the activity finishing.
      if(this.gameManager == null || !this.gameManager.handleBackPressed())
      {
         if(this.menu == null || !this.menu.handleBackRequest())
         {
            this.moveTaskToBack(true);
         }
      }
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Not being the task root means another activity already sits below this one in the task.
      if(!this.isTaskRoot())
      {
         Intent intent = this.getIntent();
         String action = intent.getAction();
         // A second launcher start while the task already runs just closes itself
         if(intent.hasCategory("android.intent.category.LAUNCHER") && action != null && action.equals("android.intent.action.MAIN"))
         {
            this.finish();
         }
         else
         {
            this.gameManager = GameState.getInstance2();
            // The feature must be requested before setContentView.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            this.ready = false;
            instance = this;
            // The content view is set before WindowFocusTask starts, because that task waits for
            // this window to gain focus.
            this.setContentView(R.layout.game);
            (new WindowFocusTask(this)).execute(new Object[0]);
         }
      }
      else
      {
         // The root case repeats the same window and content setup as the non-launcher branch.
         this.gameManager = GameState.getInstance2();
         this.requestWindowFeature(Window.FEATURE_NO_TITLE);
         this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
         this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
         this.ready = false;
         instance = this;
         this.setContentView(R.layout.game);
         (new WindowFocusTask(this)).execute(new Object[0]);
      }
   }
   
   @Override
   public void onDestroy()
   {
      super.onDestroy();
      if(this.gameManager != null)
      {
         // Teardown is delegated after super.onDestroy, and it is skipped when gameManager was
         // never assigned.
         this.gameManager.onActivityDestroy();
      }
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      boolean handled;
      // The menu key is consumed even when no menu exists yet.
      if(keyCode == KeyEvent.KEYCODE_MENU)
      {
         if(this.menu != null)
         {
            this.menu.onMenuKeyPressed();
         }
         handled = true;
      }
      else
      {
         handled = super.onKeyDown(keyCode, event);
      }
      return handled;
   }
   
   @Override
   public void onPause()
   {
      super.onPause();
      if(this.menu != null)
      {
         // The menu receives pause and resume only after WindowFocusTask has created it.
         this.menu.pause();
      }
   }
   
   @Override
   public void onRestart()
   {
      super.onRestart();
   }
   
   @Override
   public void onResume()
   {
      super.onResume();
      if(this.gameManager != null)
      {
         this.gameManager.onActivityResume();
         this.gameManager.restorePurchases(true);
      }
      if(this.menu != null)
      {
         this.menu.resume();
      }
   }
   
   @Override
   protected void onStart()
   {
      super.onStart();
      // Assigned here as well as in onCreate, so onResume and onStop see it set after a start.
      this.gameManager = GameState.getInstance2();
      this.gameManager.onActivityStart();
   }
   
   @Override
   public void onStop()
   {
      super.onStop();
      if(this.gameManager != null)
      {
         this.gameManager.onActivityStop();
      }
   }
}
