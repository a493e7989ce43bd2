package the.lawless;

import java.util.ArrayList;

/**
 * Holds one target of a segment: its colour in the hit map and its hits. The constructor sets
 * every field to zero, false or an empty list.
 */
public class ShotState
{
   final ShootingRangeView gameView;
   float red;
   float green;
   float blue;
   boolean active;
   int score;
   ArrayList scores;
   int hitShot;
   int hits;
   
   public ShotState(ShootingRangeView gameView)
   {
      super();
      this.gameView = gameView;
      this.red = 0.0F;
      this.green = 0.0F;
      this.blue = 0.0F;
      this.active = false;
      this.score = 0;
      this.scores = new ArrayList();
      this.hitShot = 0;
      this.hits = 0;
   }
}
