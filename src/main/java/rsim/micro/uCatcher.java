/*
 * Robocode robot that keeps its radar locked on one enemy and treats each enemy energy drop as a
 * shot fired along one of two guessed angles. On such a drop it searches small moves and catch
 * angles for a bullet path crossing that predicted shot, then counts down through later scans to
 * fire and step back. Hits on itself decide which guess to use. All state is static, so it carries
 * across rounds.
 */
package rsim.micro;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import robocode.AdvancedRobot;
import robocode.HitByBulletEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class uCatcher extends AdvancedRobot {

   private static double enemyLastEnergy;
   private static Point2D.Double enemyLastLocation;
   private static double enemyLastAbsoluteBearing;
   private static int ticker;
   private static double btMoveAhead, gunAngle, enemySecondLastAbsoluteBearing, turnAngle, enemySecondLastHeading, enemyLastHeading,aimAngles[][]=new double[2][127],btPower;
   private static boolean nanoAim;

   public void onScannedRobot(ScannedRobotEvent e) {
      double absBearing = e.getBearingRadians() + getHeadingRadians();
      // Turning twice the remaining offset overshoots the enemy, so the radar sweeps back over it
      // on each following tick.
      setTurnRadarRightRadians(2 * Utils.normalRelativeAngle(absBearing - getRadarHeadingRadians()));
      // The search sets ticker; each later scan decrements it, firing at 1, reversing the move at
      // 0 and resetting gun and body below -1.
      int tick = --ticker;
      if (tick < -1) {
         gunAngle = absBearing;
         turnAngle = Utils.normalRelativeAngle(e.getBearingRadians() + 19);
      }
      if (tick == 1) setFire(btPower);
      if (tick == 0) setAhead(-btMoveAhead);
      double aimAngle = enemySecondLastAbsoluteBearing + Math.PI;
      // The assignment runs after the old heading is read, so this adds the enemy's last heading
      // change to the reversed bearing from two scans back.
      double secondAimAngle = aimAngle - enemySecondLastHeading + (enemySecondLastHeading = enemyLastHeading);

      double enemyEnergy = e.getEnergy(),
             energyChange = enemyLastEnergy - enemyEnergy,
             bulletSpeed = Rules.getBulletSpeed(energyChange);
      int travelTime = (int) ((e.getDistance() - 18) / bulletSpeed);
     // Ring slot for the tick the shot would arrive, e.g. time 300 plus travel 20 gives 320 % 127
     // = 66; onHitByBullet reads the slot for the hit tick.
     int t = (int)(getTime()+travelTime)%127;
      try {aimAngles[0][t]=aimAngle;aimAngles[1][t]=secondAimAngle;} catch (Exception ignored){}
      if (nanoAim) aimAngle=secondAimAngle;
      int best = 5;
      Point2D.Double myLoc = new Point2D.Double(getX(), getY());
      // Search for a move and firing angle that puts our bullet across the enemy bullet's path
      if (enemyEnergy>8 && energyChange>0.09999 ) {
         for (int j = -8; j <= 8; j++)
            if ((t=(5+((Math.abs(j)-7)/2) )) <= best) {
               Point2D.Double enemyPotentialLocation = project(enemyLastLocation,aimAngle, t*bulletSpeed );
               for (int i = 0; i < travelTime-1-t; i++) {
                  // At i = 0 the division gives infinity, so power falls to 0.1. At distance 300,
                  // i = 30 and energyChange 3, min(1, 3.33) gives 1.
                  double power = Math.min(Math.max(energyChange/3,0.25-0.00001),Math.max(0.1,(20- (myLoc.distance((enemyPotentialLocation))/i))/3));
                  Point2D.Double nextEnemyPotentialLocation;
                  Line2D.Double enemyPath = new Line2D.Double(enemyPotentialLocation, nextEnemyPotentialLocation = project(enemyPotentialLocation,aimAngle,bulletSpeed));
                  Point2D.Double myNewLoc = project(myLoc,absBearing+19, j);
                  Point2D.Double enemyBulletMidpoint = project(enemyPotentialLocation,aimAngle, bulletSpeed/2);
                  double catchAngle = Math.atan2(enemyBulletMidpoint.x - myNewLoc.x,enemyBulletMidpoint.y - myNewLoc.y);
                  double catchBulletSpeed = Rules.getBulletSpeed(power*0.85+0.02625);
                  Point2D.Double myBulletLocation = project(myNewLoc,catchAngle,i*catchBulletSpeed);
                  Line2D.Double botPath = new Line2D.Double(myBulletLocation, project(myBulletLocation,catchAngle,catchBulletSpeed));
                  // Crossing one-tick segments count as a catch; a later i or j passing the t
                  // check overwrites the stored plan.
                  if (enemyPath.intersectsLine(botPath)) {
                     setAhead(btMoveAhead=j);
                     ticker = t;
                     best = t;
                     btPower = power;
                     gunAngle = catchAngle;
                  }
                  enemyPotentialLocation = nextEnemyPotentialLocation;
               }
            }
      }
      enemyLastHeading = e.getHeadingRadians();
      // History is updated only after the search, which needs the previous location.
      enemyLastLocation = project(myLoc, absBearing, e.getDistance());
      enemySecondLastAbsoluteBearing = enemyLastAbsoluteBearing;
      enemyLastAbsoluteBearing = absBearing;

      // Get out of the way and path block
      if (enemyEnergy <= 8 || e.getDistance() < 127) {
         setFire(e.getDistance()<127?3:enemyEnergy/2);
         double randomOffset = Math.random() - .5;
         // The random step is taken only when enemy energy fell since the last scan.
         if (energyChange>0) setAhead(600*randomOffset);
         turnAngle += 1;
         gunAngle = absBearing + randomOffset;
      }
      enemyLastEnergy = enemyEnergy;
      setTurnRightRadians(turnAngle);
      setTurnGunRightRadians(Utils.normalRelativeAngle(gunAngle - getGunHeadingRadians()));
   }
   private static Point2D.Double project(Point2D.Double sourceLocation, double angle, double length) {
      // Robocode angles run clockwise from north, so sine gives x and cosine gives y.
      return new Point2D.Double(sourceLocation.x + Math.sin(angle) * length, sourceLocation.y + Math.cos(angle) * length);
   }
   public void onHitByBullet(HitByBulletEvent e) {
     // nanoAim changes only when exactly one stored guess matches the hit bullet's heading.
     boolean nearSecondAim=isNearHeadingRadians(aimAngles[1],e);
     if (isNearHeadingRadians(aimAngles[0],e)) {if (nearSecondAim==false) nanoAim=false;}
     else if (nearSecondAim) nanoAim=true;
   }
   private boolean isNearHeadingRadians(double []array, HitByBulletEvent e){return Utils.isNear(Utils.normalRelativeAngle(array[(int)getTime()%127] - e.getHeadingRadians()), 0);}
   /**
    * The radar spins until the first scan, then onScannedRobot steers it.
    */
   public void run(){setAdjustRadarForGunTurn(true);setAdjustGunForRobotTurn(true);while(true)turnRadarRightRadians(5);}
}
