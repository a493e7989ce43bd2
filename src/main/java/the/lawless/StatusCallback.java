/*
 * Reply handler for a game view request: whatever string comes back, it only reloads the remote
 * scores, and the response text itself is never read.
 */
package the.lawless;

import dalnodex.ResultCallback;

class StatusCallback extends ResultCallback
{
   final ShootingRangeView gameView;
   
   StatusCallback(ShootingRangeView gameView)
   {
      super();
      this.gameView = gameView;
   }
   
   @Override
   public void onResult(Object result)
   {
      handleResult((String)result);
   }
   
   public void handleResult(String response)
   {
      this.gameView.game.loadRemoteScores();
   }
}
