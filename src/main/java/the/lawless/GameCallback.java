/*
 * Carries the level, friends and hardcore flags and the start and end rows of one leaderboard
 * request. When the reply arrives, it merges the first result list into the game state under those
 * same keys.
 */
package the.lawless;

import java.util.ArrayList;

import dalnodex.ResultCallback;

class GameCallback extends ResultCallback
{
   final GameState gameManager;
   private final int level;
   private final boolean friends;
   private final boolean hardcore;
   private final int start;
   private final int end;
   
   GameCallback(GameState gameManager, int level, boolean friends, boolean hardcore, int start, int end)
   {
      super();
      this.gameManager = gameManager;
      this.level = level;
      this.friends = friends;
      this.hardcore = hardcore;
      this.start = start;
      this.end = end;
   }
   
   @Override
   public void onResult(Object result)
   {
      applyResult((ArrayList)result);
   }
   
   public void applyResult(ArrayList results)
   {
      // Only index 0 is read, and any further lists in results are ignored.
      GameState.getInstance2().mergeLeaderboard(this.level, this.friends, this.hardcore, this.start, this.end, (ArrayList)results.get(0));
   }
}
