/*
 * Drives uCatcher's event handlers directly, with no engine, to check which of its two stored aim
 * predictions it adopts after being hit. A dynamic proxy stands in for the robot peer. The test
 * moves the clock by assigning time between scan events. After each hit, it reads the static
 * nanoAim flag back by reflection.
 */
package rsim.micro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Test;

import robocode.Bullet;
import robocode.HitByBulletEvent;
import robocode.ScannedRobotEvent;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

public class uCatcherTest {

   /**
    * Read by the proxy on every getTime call, so assigning it advances the robot's clock.
    */
   private long time;

   @Test
   public void learnsTheAimThatHitAsADirection() throws Exception {
      uCatcher robot = new uCatcher();
      // Stands in for the peer that Robocode hands the robot: the test's time, heading 5, all else 0.
      robot.setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IAdvancedRobotPeer.class}, (p, m, a) -> {
         if (m.getName().equals("getTime")) return time;
         if (m.getName().equals("getBodyHeading")) return 5.0;
         Class<?> r = m.getReturnType();
         // Primitive return types get a zero value, because a proxy handler that returns null for
         // them throws NullPointerException on unboxing.
         return r == double.class ? 0.0 : r == long.class ? 0L : r == int.class ? 0 : r == boolean.class ? false : null;
      }));
      // Enemy at absolute bearing 6, turning by 0.5, fires with power 3 at distance 128: the
      // predictions 6 + PI (head-on) and 6.5 + PI (heading-adjusted) are stored for tick 12.
      robot.onScannedRobot(new ScannedRobotEvent("enemy", 100, 1, 128, 0, 0));
      time = 1;
      robot.onScannedRobot(new ScannedRobotEvent("enemy", 100, 1, 128, 0.5, 0));
      time = 2;
      // Only the energy changes in this scan: 100 to 97, a drop of 3 that matches the fire power
      // stated above.
      robot.onScannedRobot(new ScannedRobotEvent("enemy", 97, 1, 128, 0.5, 0));
      // Hits are reported at tick 12, the tick the predictions were stored for.
      time = 12;
      Field nanoAim = uCatcher.class.getDeclaredField("nanoAim");
      nanoAim.setAccessible(true);
      // 6.5 − PI differs from 6.5 + PI by exactly 2π, so it matches the heading-adjusted
      // prediction only when compared as a direction.
      robot.onHitByBullet(new HitByBulletEvent(0, new Bullet(6.5 - Math.PI, 0, 0, 3, "enemy", "uCatcher", false, 1)));
      assertTrue(nanoAim.getBoolean(null));
      // 6 − PI likewise equals the head-on prediction modulo 2π, so this hit flips the flag back.
      // getBoolean(null) works because nanoAim is static.
      robot.onHitByBullet(new HitByBulletEvent(0, new Bullet(6 - Math.PI, 0, 0, 3, "enemy", "uCatcher", false, 2)));
      assertFalse(nanoAim.getBoolean(null));
   }
}
