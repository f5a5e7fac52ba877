/*
 * Runs one test through ApplicationState's static setters and getters in a fixed order. Each
 * assertion depends on the state that the calls before it left.
 */
package com.torrino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.torrino.pagaar.data.model.AdminType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Currency;
import java.util.Locale;

/** ApplicationState's rules, through the Application that Robolectric creates from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStateTest {

    @Test
    public void theManifestsApplicationKeepsTheSettings() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationState);
        assertEquals(AdminType.BUSINESS_OWNER, ApplicationState.getAdminType());

        ApplicationState.setCurrencyAndCountry("en", "US");
        // Expected values come from the JDK's own currency symbols rather than literals, so the
        // test follows the platform's locale data.
        assertEquals(Currency.getInstance(Locale.US).getSymbol(), ApplicationState.getCurrency());
        assertEquals("US", ApplicationState.getCountry());

        // a country without a currency falls back to the Indian one, and the country is kept as given
        ApplicationState.setCurrencyAndCountry("xx", "ZZ");
        // The "xx"/"ZZ" locale has no currency, and the code falls back to the en-IN currency
        // symbol.
        assertEquals(Currency.getInstance(new Locale("en", "IN")).getSymbol(), ApplicationState.getCurrency());
        assertEquals("ZZ", ApplicationState.getCountry());

        ApplicationState.setEmployeeId("7");
        ApplicationState.resetState();
        // resetState puts back the rupee and India defaults and clears the login: user id -1 and
        // an empty token.
        assertEquals(Constants.rupeeSymbol, ApplicationState.getCurrency());
        assertEquals("IN", ApplicationState.getCountry());
        assertEquals(-1, ApplicationState.getLoggedUserId());
        assertEquals("", ApplicationState.getAuthToken());
    }
}
