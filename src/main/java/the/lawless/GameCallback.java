package the.lawless;

import java.util.ArrayList;

import dalnodex.ResultCallback;

/**
 * Merges one leaderboard query result into the stored board. The request parameters are kept so
 * the merge knows which board and range it fills.
 */
class GameCallback extends ResultCallback
{
   final GameState gameManager;
   private final int index;
   private final boolean flag;
   private final boolean isReverse;
   private final int loops;
   private final int offset;
   
   GameCallback(GameState gameManager, int index, boolean flag, boolean isReverse, int loops, int offset)
   {
      super();
      this.gameManager = gameManager;
      this.index = index;
      this.flag = flag;
      this.isReverse = isReverse;
      this.loops = loops;
      this.offset = offset;
   }
   
   @Override
   public void onResult(Object result)
   {
      applyResult((ArrayList)result);
   }
   
   public void applyResult(ArrayList results)
   {
      // Only the first list in the result is used.
      GameState.getInstance2().mergeLeaderboard(this.index, this.flag, this.isReverse, this.loops, this.offset, (ArrayList)results.get(0));
   }
}
