package com.torrino.pagaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.torrino.ApplicationState;
import com.torrino.pagaar.ui.login.LoginActivity;
import com.torrino.pagaar.ui.main.MainActivity;

import org.junit.Test;

/** Job 1: the app's launcher, and where it leads. */
public class LaunchTest extends AppTest {

    @Test
    public void launcherLeadsANewUserToLoginAndAnOwnerToTheHome() {
        assertTrue(startInEnglish() instanceof LoginActivity);

        MainActivity home = signUpOwner("9876543210", "Asha", "Rao", "Rao Traders");
        assertEquals("Rao Traders", ApplicationState.getBusinessName());
        ViewPager pages = home.findViewById(R.id.view_pager_main);
        assertEquals(4, pages.getAdapter().getCount());
    }
}
