/*
 * Receives two result lists per level and takes the first entry of each as the player's own score
 * for that level and pass. It then refreshes the leaderboard panels through panelFactory. Lists
 * are read in level order with the normal pass before the second, so level 2's second pass is
 * index 5.
 */
package the.lawless;

import java.util.ArrayList;

import dalnodex.LeaderboardEntry;
import dalnodex.ResultCallback;

class FillLevelsCallback extends ResultCallback
{
   final GameState gameManager;
   
   FillLevelsCallback(GameState gameManager)
   {
      super();
      this.gameManager = gameManager;
   }
   
   @Override
   public void onResult(Object result)
   {
      fillLevels((ArrayList)result);
   }
   
   public void fillLevels(ArrayList results)
   {
      int resultIndex = 0;
      for(int level = 0; level < GameState.getInstance2().levels.size(); ++level)
      {
         for(int pass = 0; pass < 2; ++pass)
         {
            boolean secondPass;
            if(pass != 0)
            {
               secondPass = true;
            }
            else
            {
               secondPass = false;
            }
            LeaderboardEntry entry;
            // An empty list leaves that level's score as it was rather than clearing it.
            if(((ArrayList)results.get(resultIndex)).size() > 0)
            {
               entry = (LeaderboardEntry)((ArrayList)results.get(resultIndex)).get(0);
            }
            else
            {
               entry = null;
            }
            if(entry != null)
            {
               GameState.getInstance2().setYourScore(entry, level, secondPass);
            }
            ++resultIndex;
         }
      }
      // Runs once, after every level has been walked, not once per entry.
      this.gameManager.panelFactory.handleLeaderboardScroll(-2, false, false);
   }
}
