package de.lordetor.location;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import de.lordetor.database.DatabaseInitHelper;
import de.lordetor.database.MiscDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the area ahead, on the shipped cameras database (cameras 1-8 on and beside 13.40 E). */
@RunWith(RobolectricTestRunner.class)
public class LordetorCalculatorTest {
  private MiscDB lordetorDB;
  private MiscDB miscDB;

  @Before
  public void shippedDatabase() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    new DatabaseInitHelper(app).copyDataBase();
    lordetorDB = new MiscDB(app, 1);
    miscDB = new MiscDB(app, 0);
    LordetorArea.instance = new LordetorArea();
  }

  /** Ids and rounded distances of the cameras ahead of 52.508 N 13.40 E, driving north (bearing 0). */
  private List<String> ahead() {
    android.location.Location location = new android.location.Location("gps");
    location.setLatitude(52.508);
    location.setLongitude(13.4);
    location.setBearing(0f);
    List<String> found = new ArrayList<>();
    for (Lordetor lordetor : LordetorCalculator.calculateLordetorInTargetArea(location, new Coordinate(13.4, 52.508), 3000, 2000, 60f, lordetorDB, miscDB)) {
      found.add(lordetor.id + "@" + lordetor.getRoundedDistanceAsMetres().intValue());
    }
    return found;
  }

  @Test
  public void aCameraBehindOrOutsideTheOpeningIsNotWarnedAbout() {
    // 1 lies 330 m behind, 7 (52.51 N 13.38 E) 1.4 km away but 80 degrees off the bearing
    assertEquals(List.of("2@780", "3@1890"), ahead());
  }

  @Test
  public void mobileCamerasAreSoughtFartherThanStaticOnesAndTheNearestIsFirst() {
    // both 2.2 km ahead, beyond the static seek distance (2000 m) and within the mobile one (3000 m);
    // the mobile camera is read first and sorted behind the nearer ones
    lordetorDB.getWritableDatabase().execSQL("INSERT INTO blitzerstat (id, lat, lon, type, street) VALUES (-1, 52.528, 13.4, 10, 'Nordallee'), (11, 52.528, 13.4, 1, 'Nordallee')");
    assertEquals(List.of("2@780", "3@1890", "-1@2230"), ahead());
  }
}
