package the.lawless;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Drives the member web panel: after the login page it loads the member page, and any other page
 * is shown.
 */
class LoginWebViewClient extends WebViewClient
{
   final GameState gameManager;
   
   LoginWebViewClient(GameState gameManager)
   {
      super();
      this.gameManager = gameManager;
   }
   
   @Override
   public void onPageFinished(WebView view, String url)
   {
      // After the login page, continue to the member page for this user
      if(url.equals("http://www.members-portal.example/members/default.cfm"))
      {
         // The member page is requested with this user's member id and the level select width.
         this.gameManager.profileWebView.loadPage("http://www.members-portal.example/members/member_app.cfm?id=" + this.gameManager.profileWebView.memberId + "&width=" + this.gameManager.profileWebViewWidth);
      }
      else
      {
         // Any other finished page shows the web view and stops the web panel's progress spinner.
         this.gameManager.profileWebView.setVisibility(View.VISIBLE);
         this.gameManager.webPanel.hideProgress();
      }
   }
}
