/*
 * Checks the Tools plug-in end to end by building a new Server over a temporary root for each
 * test. Each test types commands as named players and moves or clicks them to fire the plug-in's
 * handlers. It then checks block type ids in the one world and lines printed to a captured output
 * buffer. The enabled flag and block list outlive a test, so tests that depend on the flag set it
 * first with enable, and the block-list test undoes its changes.
 */
package com.zalleza.servegame.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;

import org.bukkit.Server;
import org.bukkit.block.Block;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the plug-in through the stand-in server. Tools keeps its state in static fields, so each test has its own players. */
public class ToolsTest {
    /**
     * Gives each test a new root, so the plugins folder and saved block list of one test are not
     * seen by the next.
     */
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    /**
     * Collects every line printed by the server, the players and the logger; said searches all of
     * it, so text from an earlier step of the same test also matches.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    /**
     * Builds a server, which loads and enables the plug-in; the block-list test calls it again to
     * restart over the same root and buffer.
     */
    @Before
    public void start() throws ReflectiveOperationException {
        server = new Server(root.getRoot(), new PrintStream(output, true));
    }

    private void type(String name, String commandLine) {
        // getPlayer makes the player at 0 64 0 on first use, so a name needs no setup before it
        // types.
        server.dispatchCommand(server.getPlayer(name), commandLine);
    }

    private boolean said(String line) {
        // Requiring the line separator after the text means "ID 5" does not match a printed "ID
        // 50", though the text may still be the end of a longer line.
        return output.toString().contains(line + System.lineSeparator());
    }

    private void answers(String name, String commandLine, String reply) {
        type(name, commandLine);
        // The expected reply doubles as the failure message.
        assertTrue(reply, said("[" + name + "] " + reply));
    }

    private void enable(boolean on) {
        // /ttools toggles rather than sets, so it is typed only when the current state differs
        // from the wanted one.
        if (Tools.isToolsEnabled() != on) type("admin", "/ttools");
    }

    private Block block(int x, int y, int z) {
        return server.getWorld().getBlockAt(x, y, z);
    }

    /** Sets the 3x3 square at height y around x = z = 0. */
    private void fill(int y, int type) {
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) block(x, y, z).setTypeId(type);
    }

    private int count(int y, int type) {
        int count = 0;
        // Gives 9 when the whole square holds the type and 0 when none of it does.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) if (block(x, y, z).getTypeId() == type) count++;
        return count;
    }

    private File blockListFile() {
        return new File(root.getRoot(), "plugins/CreativeTools/banned.properties");
    }

    private Properties savedBlockList() throws IOException {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(blockListFile())) { p.load(in); }
        return p;
    }

    @Test
    public void startWritesAnEmptyBlockList() throws IOException {
        // Only enabling has happened, so the file was written on start, and a Count of 0 means no
        // names are blocked.
        assertEquals("0", savedBlockList().getProperty("Count"));
    }

    @Test
    public void ttoolsTogglesThePluginWhichWarnsAndLeavesBlocksWhileDisabled() throws ReflectiveOperationException {
        enable(false);
        answers("ann", "/terase 1", "Warning: The Creative Tools plugin is disabled.");
        fill(63, 1);
        server.move("ann", 0, 64, 0);
        // The move fires the plug-in's move handler, but while disabled the square is left intact.
        assertEquals(9, count(63, 1));
        type("ann", "/ttools");
        assertTrue(said("[Server] Creative Tools plugin enabled."));
        // A second move is needed because the erase only acts on a move made after enabling.
        server.move("ann", 0, 64, 0);
        assertEquals(0, count(63, 1));
    }

    @Test
    public void eraseClearsTheTypeFromOneBelowTheFeetToTwoAbove() throws ReflectiveOperationException {
        enable(true);
        for (int y = 62; y <= 67; y++) fill(y, 1);
        block(0, 64, 0).setTypeId(2);
        type("eric", "/terase 1");
        // 0.5 floors to block 0, so the player stands on the same column as at 0 64 0, with feet
        // at height 64.
        server.move("eric", 0.5, 64, 0.5);
        assertEquals(9, count(62, 1));
        // Heights 63 to 66 are cleared; at 64 the centre holds type 2, not the erased type, so
        // only 8 of the 9 become air.
        for (int y = 63; y <= 66; y++) assertEquals(y == 64 ? 8 : 9, count(y, 0));
        assertEquals(2, block(0, 64, 0).getTypeId());
        assertEquals(9, count(67, 1));
    }

    @Test
    public void replaceTurnsTheTypeIntoTheSecond() throws ReflectiveOperationException {
        enable(true);
        fill(63, 1);
        type("rita", "/treplace 1 2");
        server.move("rita", 0, 64, 0);
        assertEquals(9, count(63, 2));
    }

    @Test
    public void mineBreaksAlongTheAxesUpToTheRangeButSparesBedrockAndPortals() throws ReflectiveOperationException {
        enable(true);
        for (int d = -3; d <= 3; d++) for (int y = 63; y <= 65; y++) {
            block(d, y, 0).setTypeId(1);
            block(0, y, d).setTypeId(1);
        }
        // Places four ids the tool must leave alone, within range on both axes and at both
        // heights.
        block(-1, 64, 0).setTypeId(7);
        block(0, 65, 1).setTypeId(90);
        block(0, 64, -2).setTypeId(119);
        block(2, 65, 0).setTypeId(120);
        type("mia", "/tmine 2");
        server.move("mia", 0, 64, 0);
        assertEquals(0, block(2, 64, 0).getTypeId());
        assertEquals(0, block(-2, 65, 0).getTypeId());
        assertEquals(0, block(0, 64, 2).getTypeId());
        assertEquals(0, block(0, 65, -2).getTypeId());
        // Distance 3 is beyond range 2, and height 63 is under the feet, so both keep type 1.
        assertEquals(1, block(3, 64, 0).getTypeId());
        assertEquals(1, block(0, 63, 0).getTypeId());
        assertEquals(7, block(-1, 64, 0).getTypeId());
        assertEquals(90, block(0, 65, 1).getTypeId());
        assertEquals(119, block(0, 64, -2).getTypeId());
        assertEquals(120, block(2, 65, 0).getTypeId());
    }

    @Test
    public void platformAndLayersAreLaidBelowThePlayer() throws ReflectiveOperationException {
        enable(true);
        type("pat", "/tplatform 4");
        server.move("pat", 0, 64, 0);
        // The platform goes into the 3x3 square directly under the feet, at height 63.
        assertEquals(9, count(63, 4));
        type("pat", "/tlayer 1 2 3");
        server.move("pat", 0, 64, 0);
        // The layer ids go downward from 63 in the order given, overwriting the platform.
        assertEquals(9, count(63, 1));
        assertEquals(9, count(62, 2));
        assertEquals(9, count(61, 3));
    }

    @Test
    public void clickToSelectSetsEraseOnceAndIgnoresAir() throws ReflectiveOperationException {
        enable(true);
        type("cal", "/tcts");
        // A click on air must not set anything.
        server.click("cal", null);
        assertFalse(output.toString().contains("Set to erase"));
        block(0, 70, 0).setTypeId(5);
        server.click("cal", block(0, 70, 0));
        assertTrue(said("[cal] Set to erase item with ID 5"));
        fill(63, 5);
        server.move("cal", 0, 64, 0);
        // The move erases type 5, showing that the click stored the erase setting.
        assertEquals(0, count(63, 5));
        block(0, 70, 0).setTypeId(6);
        server.click("cal", block(0, 70, 0));
        // The selection is taken once: a second click with another type does not change the
        // setting.
        assertFalse(said("[cal] Set to erase item with ID 6"));
    }

    @Test
    public void ttoggleTurnsTheToolOffAndOn() throws ReflectiveOperationException {
        enable(true);
        type("tom", "/terase 1");
        answers("tom", "/ttoggle", "Your tool is now disabled.");
        fill(63, 1);
        server.move("tom", 0, 64, 0);
        assertEquals(9, count(63, 1));
        // While the tool is off, /tmode prints the warning first and then reports the mode as off.
        answers("tom", "/tmode", "Warning: You have your CT tool disabled.");
        assertTrue(said("[tom] Mode: off"));
        type("tom", "/ttoggle");
        server.move("tom", 0, 64, 0);
        assertEquals(0, count(63, 1));
    }

    @Test
    public void tmodeTellsModeAndData() {
        type("max", "/treplace 1 2");
        answers("max", "/tmode", "Mode: replace");
        // Data lists the stored ids, each followed by a space; the third slot is 0 when only two
        // ids were given.
        assertTrue(said("[max] Data: 1 2 0 "));
    }

    @Test
    public void blockedPlayersAreRefusedAndLoseTheirTool() throws ReflectiveOperationException {
        enable(true);
        type("dan", "/terase 1");
        answers("bea", "/tblock bea", "You cannot block yourself!");
        answers("bea", "/tblock dan", "dan has been blocked from using Creative Tools.");
        answers("bea", "/tblock dan", "dan is already blocked from using Creative Tools.");
        answers("dan", "/tmode", "You are blocked from using Creative Tools.");
        fill(63, 1);
        server.move("dan", 0, 64, 0);
        // The blocked player's move leaves the square, so blocking also drops their erase tool.
        assertEquals(9, count(63, 1));
        answers("bea", "/tunblock dan", "dan has been unblocked from using Creative Tools.");
        answers("bea", "/tunblock dan", "dan is not blocked from using Creative Tools.");
        // Unblocking does not restore the tool, so the mode is off again.
        answers("dan", "/tmode", "Mode: off");
    }

    @Test
    public void stopSavesTheBlockListAndStartLoadsIt() throws IOException, ReflectiveOperationException {
        type("ida", "/tblock fay");
        // stop calls onDisable, which writes the block list.
        server.stop();
        assertTrue(savedBlockList().containsValue("fay"));
        Properties p = new Properties();
        p.setProperty("Count", "1");
        p.setProperty("Banned0", "gus");
        // Writes a list naming one player under the Count and BannedN keys that the plug-in reads
        // on start.
        try (FileOutputStream out = new FileOutputStream(blockListFile())) { p.store(out, null); }
        // A new server reloads the file when it enables the plug-in.
        start();
        answers("gus", "/tmode", "You are blocked from using Creative Tools.");
        type("ida", "/tunblock fay"); // the block list is static: leave it as other tests find it
        type("ida", "/tunblock gus");
    }

    @Test
    public void consoleIsRefused() {
        boolean enabled = Tools.isToolsEnabled();
        // The console prints bare lines, so the check has no [NAME] prefix, and the toggle must
        // not happen.
        server.dispatchCommand(server.getConsoleSender(), "/ttools");
        assertTrue(said("You must be a player to use this plugin!"));
        assertEquals(enabled, Tools.isToolsEnabled());
    }

    @Test
    public void sameSettingTwiceAndBadArgumentsAnswer() {
        type("sam", "/terase 1");
        answers("sam", "/terase 1", "Your tool is already set for that.");
        // A false answer from the plug-in makes the server print the command's usage.
        answers("sam", "/terase", "/terase <id>");
        answers("sam", "/tmine x", "/tmine <range>");
        answers("sam", "/treplace 1 b", "/treplace <id> <id2>");
    }
}
