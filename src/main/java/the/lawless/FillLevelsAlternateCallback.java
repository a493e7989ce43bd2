/*
 * Receives a batch of leaderboard pages and merges each into the game state with the friends flag
 * false. It reads two result lists per level in order: index 2*level for the pass with the
 * hardcore flag false, and 2*level+1 for true.
 */
package the.lawless;

import java.util.ArrayList;

import dalnodex.ResultCallback;

class FillLevelsAlternateCallback extends ResultCallback
{
   final GameState gameManager;
   
   FillLevelsAlternateCallback(GameState gameManager)
   {
      super();
      this.gameManager = gameManager;
   }
   
   @Override
   public void onResult(Object result)
   {
      fillLevelsAlternate((ArrayList)result);
   }
   
   public void fillLevelsAlternate(ArrayList results)
   {
      // results must hold at least twice levels.size() lists; with 3 levels, indexes 0 to 5 are
      // read.
      int resultIndex = 0;
      for(int level = 0; level < GameState.getInstance2().levels.size(); ++level)
      {
         for(int pass = 0; pass < 2; ++pass)
         {
            boolean secondPass = true;
            if(pass == 0)
            {
               secondPass = false;
            }
            // Each merge covers rows 0 to pageSize of that board.
            GameState.getInstance2().mergeLeaderboard(level, false, secondPass, 0, GameState.getInstance2().pageSize, (ArrayList)results.get(resultIndex));
            ++resultIndex;
         }
      }
   }
}
