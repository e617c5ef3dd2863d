/*
 * Exercises BaseApp's date, duration and number texts and SPClass's stored settings under
 * Robolectric, against the running application's context. Each test that touches settings builds
 * an SPClass before using its static getters and setters, and a value written in one step is read
 * back in later ones. Dates make a round trip through one text form, yyyy-MM-dd HH:mm:ss. The
 * server test expects null and false when nothing answers.
 */
package com.zallalio.visitaspromex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.Locale;

/**
 * The rules the screens rest on: the settings' empty values, the one stored date format, the
 * "time ago" words, durations and money amounts as text, and no statement without a server.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseAppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final BaseApp baseApp = new BaseApp(app);

    @Test
    public void unsetSettingsReadAsEmptyValues() {
        new SPClass(app);
        assertEquals(0, SPClass.intGetSP("user"));
        assertFalse(SPClass.boolGetSP("isSupervisor"));
        assertEquals("ND", SPClass.strGetSP("date_last_sync"));

        SPClass.strSetSP("nameUserLists", "Pedro");
        SPClass.intSetSP("user", 101);
        SPClass.boolSetSP("inVisit", true);
        assertEquals("Pedro", SPClass.strGetSP("nameUserLists"));
        assertEquals(101, SPClass.intGetSP("user"));
        // returnInSession follows the inVisit flag here: true once it is set, false once it is
        // deleted.
        assertTrue(new FunctionsApp(app).returnInSession());

        SPClass.deleteSP("nameUserLists");
        SPClass.deleteSP("inVisit");
        assertEquals("ND", SPClass.strGetSP("nameUserLists"));
        assertFalse(new FunctionsApp(app).returnInSession());
    }

    @Test
    public void settingsWorkFromAScreenNotYetAttached() {
        new SPClass(app);
        SPClass.strSetSP("name", "Juan Pérez");
        // Screens build SPClass in field initialisers, before they have a base context.
        SPClass spClass = new SPClass(new Activity());
        // The value written through the application context is found through the unattached
        // screen, so both reach the same stored settings.
        assertEquals("Juan Pérez", spClass.strGetSP("name"));
        SPClass.intSetSP("nVisit", 3);
        assertEquals(3, SPClass.intGetSP("nVisit"));
    }

    @Test
    public void datesAreStoredAsOneSortableText() {
        String now = baseApp.getCurrentDateFormated();
        assertTrue(now, now.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // The current time written as text and parsed back lands within two seconds of the clock,
        // because the text drops milliseconds.
        assertTrue(Math.abs(baseApp.convertDate(now).getTime() - System.currentTimeMillis()) < 2000);
        assertEquals("2024-05-10 13:45:09", baseApp.dateFormatSQL(baseApp.convertDate("2024-05-10 13:45:09")));
        // Dates read from the server may carry fractions, or no time at all.
        assertEquals(baseApp.convertDate("2024-05-10"), baseApp.convertDate("2024-05-10 00:00:00.0"));
        assertEquals("10/05/2024", baseApp.convertDateStringWOTime(baseApp.convertDate("2024-05-10 13:45:09")));
        // Text that is not a date, such as the ND default, parses to null.
        assertNull(baseApp.convertDate("ND"));
    }

    @Test
    public void timeSinceADateInWords() {
        long now = System.currentTimeMillis(), minute = 60_000L;
        assertEquals("justo ahora", baseApp.dateFormat(new Date(now)));
        assertEquals("hace 30 segundos", baseApp.dateFormat(new Date(now - 30_000L)));
        // The extra second puts the gap just past five minutes, and it still reads 5, so counts
        // are whole units rounded down, as 185 minutes giving 3 hours also shows.
        assertEquals("hace 5 minutos", baseApp.dateFormat(new Date(now - 5 * minute - 1000)));
        assertEquals("hace 3 horas", baseApp.dateFormat(new Date(now - 185 * minute)));
        // 26 hours is past one day but under two, which reads as ayer rather than as a count of
        // hours.
        assertEquals("ayer", baseApp.dateFormat(new Date(now - 26 * 60 * minute)));
        assertEquals("hace 3 días", baseApp.dateFormat(new Date(now - 3 * 24 * 60 * minute - minute)));
        // 800 days is about 2.19 years of 365 days, shown as 2.
        assertEquals("hace 2 años", baseApp.dateFormat(new Date(now - 800L * 24 * 60 * minute)));
        assertEquals("en el futuro", baseApp.dateFormat(new Date(now + 60 * minute)));
    }

    @Test
    public void visitDurationAsHoursMinutesSeconds() {
        Date start = baseApp.convertDate("2024-05-10 10:00:00");
        assertEquals(" 00:15:32", baseApp.getDifferenceTime(start, baseApp.convertDate("2024-05-10 10:15:32")));
        // Hours are not folded into days: 10:00 to 12:00 the next day is 26 hours. The result
        // keeps its leading space.
        assertEquals(" 26:00:00", baseApp.getDifferenceTime(start, baseApp.convertDate("2024-05-11 12:00:00")));
    }

    @Test
    public void amountsHaveTwoDecimalsAndThousandsSeparators() {
        Locale locale = Locale.getDefault();
        try {
            // Under the German default, numbers would be grouped with points and use a decimal
            // comma, so the expected text shows that formattedNumber does not follow the default
            // locale. The finally block restores the default so other tests keep it.
            Locale.setDefault(Locale.GERMANY);
            assertEquals("1,234.50", baseApp.formattedNumber(1234.5));
            assertEquals("0.00", baseApp.formattedNumber(0));
            // Only two decimals are kept: 1234567.891 shows as .89.
            assertEquals("1,234,567.89", baseApp.formattedNumber(1234567.891));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void noStatementWithoutAReachableServer() {
        new SPClass(app);
        assertNull(baseApp.execute_SP("EXECUTE Promex.dbo.Consulta_Familias_Android"));
        SPClass.boolSetSP("useIPLocal", true);
        // Even with a local address at port 1 and a database name set, the statement gives null
        // and the connection check fails.
        SPClass.strSetSP("ipLocal", "127.0.0.1:1");
        SPClass.strSetSP("dataBase", "Promex");
        assertNull(baseApp.execute_SP("EXECUTE Promex.dbo.Consulta_Familias_Android"));
        assertFalse(baseApp.verifyServerConnection());
    }
}
