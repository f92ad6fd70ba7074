package com.info.mymessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import app.chat.ChatRepository;
import com.info.mymessenger.activities.UpcomingActivity;
import com.info.mymessenger.extensions.ExitAndRemoveFromRecentAppsDummyActivity;
import com.info.mymessenger.model.realms.Message;
import com.info.mymessenger.model.realms.User;
import com.info.mymessenger.utils.MyApp;

import errors.ProfileSaveException;
import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.TestSession;
import utils.BackupManager;
import views.ViewIds;

/** The policy and terms, coming-soon and leave screens, and the chat backup that setup restores. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunScreensTest {

    private static String title(String value) {
        Activity screen = Robolectric.buildActivity(PolicyTermActivity.class, new Intent().putExtra("value", value)).setup().get();
        assertFalse(((TextView) screen.findViewById(ViewIds.tvContent)).getText().toString().isEmpty());
        return ((TextView) screen.findViewById(ViewIds.tvTitle)).getText().toString();
    }

    @Test
    public void policyTermsComingSoonAndLeave() {
        assertEquals("Privacy Policy", title("1"));
        assertEquals("Terms & Conditions", title("0"));
        Activity upcoming = Robolectric.buildActivity(UpcomingActivity.class).setup().get();
        upcoming.findViewById(ViewIds.backButton).performClick();
        assertTrue(upcoming.isFinishing());
        assertTrue(Robolectric.buildActivity(ExitAndRemoveFromRecentAppsDummyActivity.class).create().get().isFinishing());
    }

    @Test
    public void aBackupRestoresTheChatsOfItsOwnerOnly() throws Exception {
        TestSession.signIn("+16502530004");
        ChatRepository repository = ChatRepository.getInstance();
        User bob = new User();
        bob.setUid("bob");
        bob.setUserName("Bob");
        repository.saveObject(bob);
        Message message = new Message();
        message.setMessageId("m1");
        message.setChatId("bob");
        message.setFromId("bob");
        message.setContent("hi");
        message.setTimestamp("1000");
        repository.insertMessageAndChat(message, repository.findUser("bob"));
        assertFalse(BackupManager.isEnabled());
        new BackupManager(MyApp.getContext()).backup();
        assertTrue(BackupManager.isEnabled());

        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.deleteAll());
        }
        new BackupManager(MyApp.getContext()).restore();
        assertEquals("hi", repository.findMessage("m1").getContent());
        assertEquals("Bob", repository.findChat("bob").getUser().getUserName());

        TestSession.signIn("+16502530005");
        try {
            new BackupManager(MyApp.getContext()).restore();
            throw new AssertionError("restored another account's backup");
        } catch (ProfileSaveException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
