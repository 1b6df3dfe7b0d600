/*
 * Runs real five-round Robocode battles between uCatcher and a sample robot, then checks how
 * uCatcher did. A listener counts, turn by turn, uCatcher's bullets that are in the
 * bullet-hit-bullet state. When the battle ends, it keeps uCatcher's row of the sorted results.
 * Each test asserts on those two fields once battle returns.
 */
package rsim.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSpecification;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.ITurnSnapshot;

public class uCatcherBattleTest {

   /**
    * Counts turn snapshots in which a uCatcher bullet is in HIT_BULLET state. JUnit builds a new
    * instance for each test, so it starts at zero every time.
    */
   private int bulletHits;
   /**
    * Stays null if no result row has a team leader name starting with the uCatcher prefix.
    */
   private BattleResults results;

   /** Plays 5 rounds against the enemy in the robots folder that the build lays out. */
   private void battle(String enemy) {
      RobocodeEngine engine = new RobocodeEngine(new File("target/robocode"));
      engine.addBattleListener(new BattleAdaptor() {
         public void onTurnEnded(TurnEndedEvent e) {
            ITurnSnapshot turn = e.getTurnSnapshot();
            // Ownership is found by indexing the turn's robot array with the bullet's owner index
            // and matching the name prefix.
            for (IBulletSnapshot b : turn.getBullets())
               if (b.getState() == BulletState.HIT_BULLET && turn.getRobots()[b.getOwnerIndex()].getName().startsWith("rsim.micro.uCatcher")) bulletHits++;
         }
         public void onBattleCompleted(BattleCompletedEvent e) {
            for (BattleResults r : e.getSortedResults()) if (r.getTeamLeaderName().startsWith("rsim.micro.uCatcher")) results = r;
         }
      });
      // The trailing wildcard matches uCatcher whatever follows its name. Asserting exactly two
      // specs stops the test early if either robot is missing from the repository.
      RobotSpecification[] robots = engine.getLocalRepository("rsim.micro.uCatcher*," + enemy);
      assertEquals(2, robots.length);
      // The true flag makes runBattle wait for the end, so the listener's fields are complete when
      // battle returns.
      engine.runBattle(new BattleSpecification(5, new BattlefieldSpecification(800, 600), robots), true);
      engine.close();
   }

   @Test
   public void shootsDownTheEnemysBullets() {
      battle("sample.Fire");
      assertTrue(bulletHits > 0);
      assertEquals(1, results.getRank());
   }

   @Test
   public void firesAtACloseEnemy() {
      battle("sample.RamFire");
      assertTrue(results.getBulletDamage() > 0);
      assertEquals(1, results.getRank());
   }
}
