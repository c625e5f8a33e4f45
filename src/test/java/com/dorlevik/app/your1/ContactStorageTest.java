package com.dorlevik.app.your1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactStorageTest {

    @Test
    public void keepsTheEmergencyContactListWithCommasInEntries() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> contacts = new ArrayList<>(Arrays.asList("Ann, Sister,+919800000001", "Bob,+919800000002"));
        new ContactStorage(context).putStringList("myEmergencyContacts", contacts);

        assertEquals(contacts, new ContactStorage(context).getStringList("myEmergencyContacts"));
        assertTrue(new ContactStorage(context).getStringList("unsetKey").isEmpty());
    }
}
