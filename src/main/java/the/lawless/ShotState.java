package the.lawless;

import java.util.ArrayList;

/**
 * Holds the state of one shot. The constructor sets every field to zero, false or an empty list.
 */
public class ShotState
{
   final ShootingRangeView gameView;
   float x;
   float y;
   float speed;
   boolean active;
   int index;
   ArrayList items;
   int count;
   int hits;
   
   public ShotState(ShootingRangeView gameView)
   {
      super();
      this.gameView = gameView;
      this.x = 0.0F;
      this.y = 0.0F;
      this.speed = 0.0F;
      this.active = false;
      this.index = 0;
      this.items = new ArrayList();
      this.count = 0;
      this.hits = 0;
   }
}
