/*
 * Tests how PopupManager.INSTANCE queues popups, using its add and dismiss calls against a live
 * Robolectric activity. Each added popup's show callback records its id and type, so the two lists
 * show what appeared and in which order. The manager is a singleton, so every shown popup is
 * dismissed after each test.
 */
package com.bytedance.ttgame.tob.common.host.framework.popup;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {

    private final List<Integer> shownTypes = new ArrayList<>();
    private final List<Integer> shownIds = new ArrayList<>();
    private ActivityController<Activity> game;

    @Before
    public void startTheGame() {
        game = Robolectric.buildActivity(Activity.class).setup();
        GBCommonSDK.onCreate(game.get().getApplicationContext());
    }

    /**
     * Pops ids newest first. A dismiss can let a waiter show, and that waiter's callback adds its
     * id, so the loop runs until nothing is left shown.
     */
    @After
    public void dismissAll() {
        while (!shownIds.isEmpty()) PopupManager.INSTANCE.onPopupWindowDismiss(shownIds.remove(shownIds.size() - 1));
    }

    private int add(int type) {
        return PopupManager.INSTANCE.addPopupWindow(type, id -> {
            shownIds.add(id);
            shownTypes.add(type);
        });
    }

    private void dismiss(int id) {
        // The cast selects List.remove(Object), which removes the id's value rather than the
        // element at index id.
        shownIds.remove((Integer) id);
        PopupManager.INSTANCE.onPopupWindowDismiss(id);
    }

    @Test
    public void aPopupShowsOnlyAboveTheLastShownTypeAndWaitersFollowByType() {
        add(3);
        int five = add(5);
        add(4);
        add(2);
        add(4);
        int six = add(6);
        // Trace: 3 shows first. 5 is above 3, so it shows. The 4, 2 and 4 are below 5, so they
        // wait. 6 is above 5, so it shows.
        assertEquals(Arrays.asList(3, 5, 6), shownTypes);

        // With 5 still showing, no waiter is above the top type.
        dismiss(six);
        assertEquals(Arrays.asList(3, 5, 6), shownTypes);
        // Now 3 is on top, so one 4 shows; the other 4 and the 2 keep waiting, as neither is above
        // 4.
        dismiss(five);
        assertEquals(Arrays.asList(3, 5, 6, 4), shownTypes);
    }

    @Test
    public void popupsAddedInTheBackgroundWaitUntilTheGameComesBack() {
        // Pausing and stopping the activity puts the game in the background.
        game.pause().stop();
        add(7);
        add(8);
        assertEquals(Arrays.asList(), shownTypes);

        // Both show once the game returns, with 8 after 7 because it is above it.
        game.start().resume();
        assertEquals(Arrays.asList(7, 8), shownTypes);
    }
}
