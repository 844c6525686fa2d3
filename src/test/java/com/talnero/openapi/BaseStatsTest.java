package com.talnero.openapi;

import static org.junit.Assert.assertEquals;

import com.talnero.beyla.store.EventStore;
import com.talnero.game.GameSettings;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseStatsTest {
    @Test
    public void levelEventsCarryTheLevelAndItsDuration() throws Exception {
        ShareItStats.init(RuntimeEnvironment.getApplication(), null, "2.1.2.1", "app-1", null);
        BaseStats.gameLevelStart("3");
        // 42 s pass between start and end.
        GameSettings.setLevelStartTime("3", GameSettings.getLevelStartTime("3") - 42_000);
        BaseStats.gameLevelEnd("3", false);
        BaseStats.gameLevelEnd("9", true);

        List<EventStore.Event> events = EventStore.getInstance().loadEvents(10);
        assertEquals("game_level_start", events.get(0).name);
        assertEquals("3", events.get(0).params.getString("level"));
        assertEquals("game_level_end", events.get(1).name);
        assertEquals("42", events.get(1).params.getString("duration"));
        assertEquals("fail", events.get(1).params.getString("result"));
        // A level that never started has no duration.
        assertEquals("-1", events.get(2).params.getString("duration"));
    }
}
