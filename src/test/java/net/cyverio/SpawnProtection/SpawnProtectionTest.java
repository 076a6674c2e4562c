/*
 * Drives the plugin end to end against the stub server: each test seeds a JUnit temporary folder
 * with players.txt or config.yml, loads the plugin through a fresh Server, then joins players,
 * fires damage events and dispatches commands. It checks the messages each sender kept and the
 * plugin's static getters. The helpers share the server and console fields, so load or start must
 * run before join, hit or sp, and the @AfterEach shuts down whichever server was loaded last.
 * Checks that depend on elapsed time sleep or poll with a bounded loop rather than stepping a
 * clock.
 */
package net.cyverio.SpawnProtection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plugin as the stand-in server loads it: through plugin.yml, its registered listeners
 * and its registered command.
 */
public class SpawnProtectionTest {
	/**
	 * JUnit gives every test a new empty folder, so no config.yml or players.txt leaks from one
	 * test into the next.
	 */
	@TempDir
	File folder;
	/**
	 * Replaced by each load, so after a reload it points at the new server while old Player
	 * objects from the test stay usable.
	 */
	private Server server;
	private CommandSender console;

	/**
	 * Follows the stub JavaPlugin's plugins/<name>/config.yml layout, so it only matches while the
	 * plugin's name from plugin.yml is SpawnProtection.
	 */
	private File config() {
		return new File(folder, "plugins/SpawnProtection/config.yml");
	}

	private void write(File file, String text) throws Exception {
		// The plugin folder does not exist yet in a fresh temp folder, and Files.write does not
		// create parent directories.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes the bundled config.yml with the given times into the data folder, then loads the
	 * plugin.
	 */
	private void start(long protectionTime, long notifyInterval) throws Exception {
		// The \A delimiter matches only at the start of input, so next() returns the whole bundled
		// file as one token.
		String text = new Scanner(getClass().getResourceAsStream("/config.yml"), "UTF-8").useDelimiter("\\A").next();
		// Only the numbers after the two keys change and the rest of the bundled text is kept,
		// e.g. start(1500, 500) turns any "protectionTime: 42" into "protectionTime: 1500".
		write(config(), text.replaceAll("protectionTime: \\d+", "protectionTime: " + protectionTime).replaceAll("notifyInterval: \\d+", "notifyInterval: " + notifyInterval));
		// The file must be in place before loading: the stub's saveDefaultConfig copies the
		// bundled file only when none exists, and reloadConfig prefers the file on disk.
		load();
	}

	private void load() throws Exception {
		// The constructor also stores itself in Bukkit's static field, so static Bukkit lookups
		// made by the plugin reach this server.
		server = new Server(folder);
		console = server.getConsoleSender();
		server.loadPlugin();
	}

	@AfterEach
	void stop() {
		// Tests that already shut down do no harm here, since disablePlugins emptied the plugin
		// map and a second call runs no onDisable.
		server.shutdown();
	}

	/**
	 * Gives the timer's thread a moment to start.
	 */
	private Player join(String name) throws Exception {
		// The stub server appends a new name to players.txt, so joining the same name twice in one
		// folder counts as having played before.
		Player player = server.join(name);
		Thread.sleep(50);
		return player;
	}

	private boolean hit(Entity damager, Entity victim) {
		EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, victim);
		server.getPluginManager().callEvent(event);
		// The stub event starts uncancelled, so true means some listener cancelled it.
		return event.isCancelled();
	}

	private List<String> sp(CommandSender sender, String args) {
		// Any sender that is not a Player is read through the console's list.
		List<String> messages = sender instanceof Player ? ((Player) sender).getMessages() : server.getConsoleSender().getMessages();
		int before = messages.size();
		assertTrue(server.dispatchCommand(sender, args));
		// A view over the live list, so read it before the sender receives more messages.
		return messages.subList(before, messages.size());
	}

	private static List<String> lang(String... keys) {
		return Arrays.stream(keys).map(SpawnProtection::getLang).collect(Collectors.toList());
	}

	private static List<String> said(String key, String... args) {
		return Arrays.asList(SpawnProtection.getLang(key, args));
	}

	@Test
	void startWritesConfigAndStopSavesIt() throws Exception {
		load();
		assertTrue(config().exists());
		Player alice = join("Alice");
		// Uses the full command name instead of the sp alias used elsewhere, so both registrations
		// from plugin.yml are exercised.
		assertTrue(server.dispatchCommand(console, "spawnprotection time Alice"));
		server.shutdown();
		String saved = new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8);
		assertTrue(saved.contains("protectionTime: 1800000") && saved.contains("notifyInterval: 300000") && saved.contains("usageReload:"));
		// (?s) lets .* cross line breaks; [1-9] rejects a counter of 0, and the stub's name-based
		// UUID keeps Alice's key the same across loads.
		assertTrue(saved.matches("(?s).*" + alice.getUniqueId() + ": [1-9].*"), saved);
	}

	@Test
	void firstJoinProtectsAndReturningPlayerWithoutProtectionGetsNone() throws Exception {
		// Listing Bob beforehand makes only Alice a first join.
		write(new File(folder, "players.txt"), "Bob\n");
		start(60000, 30000);
		Player alice = join("Alice");
		Player bob = join("Bob");
		assertEquals(0, SpawnProtection.getCounter(alice.getUniqueId()));
		assertTrue(JoinQuitListener.getRemainingTime(alice.getUniqueId()) > 0);
		assertFalse(SpawnProtection.isProtected(bob.getUniqueId()));
		assertEquals(-1, JoinQuitListener.getRemainingTime(bob.getUniqueId()));
	}

	@Test
	void pvpIsBlockedForProtectedPlayers() throws Exception {
		write(new File(folder, "players.txt"), "Bob\n");
		start(60000, 30000);
		Player alice = join("Alice");
		Player bob = join("Bob");
		// Cancelled both ways: once because the victim is protected, once because the attacker is,
		// and each attacker gets exactly one message.
		assertTrue(hit(bob, alice));
		assertEquals(lang("playerIsProtected"), bob.getMessages());
		assertTrue(hit(alice, bob));
		assertEquals(lang("youAreProtected"), alice.getMessages());

		Projectile arrow = new Arrow(bob);
		Projectile egg = new Projectile(bob);
		assertTrue(hit(arrow, alice) && hit(egg, alice));
		assertTrue(arrow.isDead() && egg.isDead());
		// Only the arrow comes back to the shooter, as one ARROW, printed through ItemStack's
		// "amount type" text; the plain projectile gives nothing.
		assertEquals("[1 ARROW]", bob.getInventory().getContents().toString());

		// Short-circuit ||: any cancelled hit makes the whole expression true and fails, covering
		// a non-player damager, a shooterless projectile and a non-player victim.
		assertFalse(hit(new Entity(), alice) || hit(new Projectile(null), alice) || hit(alice, new Entity()));
	}

	@Test
	void countdownRemindsAndEndsProtection() throws Exception {
		write(new File(folder, "players.txt"), "Bob\n");
		start(1500, 500);
		Player alice = join("Alice");
		Player bob = join("Bob");
		// Polls for up to 250 × 20 ms = 5 s, well past the 1.5 s protection.
		for (int i = 0; i < 250 && !alice.getMessages().contains(SpawnProtection.getLang("protectionEnd")); i++) {
			Thread.sleep(20);
		}
		// Reminders come with at most about a second left, which rounds to 0 minutes because
		// msToMinutes rounds at half a minute.
		String reminder = SpawnProtection.getLang("remainingTime", new String[]{"0"});
		assertEquals(Arrays.asList(reminder, reminder, SpawnProtection.getLang("protectionEnd")), alice.getMessages());
		assertFalse(SpawnProtection.isProtected(alice.getUniqueId()) || hit(bob, alice));

		// An interval of 0 sends no reminders, and the protection still ends.
		int before = alice.getMessages().size();
		sp(console, "sp setnotify 0");
		sp(console, "sp add Alice");
		// Waits for any new message, so a stray reminder would be caught by the next assertion.
		for (int i = 0; i < 250 && alice.getMessages().size() == before; i++) {
			Thread.sleep(20);
		}
		assertEquals(lang("protectionEnd"), alice.getMessages().subList(before, alice.getMessages().size()));
	}

	@Test
	void quitPausesAndRejoinResumesAfterRestart() throws Exception {
		start(60000, 30000);
		Player alice = join("Alice");
		// Lets at least 200 ms of protection pass, which the counter must reflect after quitting.
		Thread.sleep(200);
		server.quit(alice);
		long counter = SpawnProtection.getCounter(alice.getUniqueId());
		assertTrue(counter >= 200);
		// -1 once the player is offline, while the counter keeps the elapsed time.
		assertEquals(-1, JoinQuitListener.getRemainingTime(alice.getUniqueId()));
		server.shutdown();

		// The new server reads the same folder, so the counter saved at shutdown must come back
		// unchanged.
		load();
		// The old alice object still has the right UUID, because the stub derives it from the name
		// alone.
		join("Alice");
		assertEquals(counter, SpawnProtection.getCounter(alice.getUniqueId()));
		assertTrue(JoinQuitListener.getRemainingTime(alice.getUniqueId()) <= 60000 - counter);
	}

	@Test
	void usageListsWhatTheSenderMayUse() throws Exception {
		start(60000, 30000);
		Player alice = join("Alice");
		assertEquals(lang("usageHeader"), sp(alice, "sp"));
		alice.addPermission("spawnprotection.time");
		assertEquals(lang("usageHeader", "usageTime"), sp(alice, "sp"));
		// The console has every permission in the stub, so it gets all usage lines.
		assertEquals(lang("usageHeader", "usageTimeOther", "usageAdd", "usageRemoveOther", "usageSetTime", "usageSetNotify", "usageReload"), sp(console, "sp"));
	}

	@Test
	void timeShowsRemainingMinutes() throws Exception {
		// 600000 ms is exactly 10 minutes, the number the time messages must show.
		start(600000, 300000);
		Player alice = join("Alice");
		assertEquals(said("missingPermission", "spawnprotection.time"), sp(alice, "sp time"));
		alice.addPermission("spawnprotection.time");
		assertEquals(said("remainingTime", "10"), sp(alice, "sp time"));
		assertEquals(said("remainingTimeOther", "Alice", "10"), sp(console, "sp time Alice"));
		assertEquals(lang("usageTimeOther"), sp(console, "sp time"));
		// Carol never joined, so no online player has that name.
		assertEquals(said("playerNotFound", "Carol"), sp(console, "sp time Carol"));
		assertEquals(said("missingPermission", "spawnprotection.time.others"), sp(alice, "sp time Alice"));
	}

	@Test
	void removeEndsProtectionForGood() throws Exception {
		start(60000, 30000);
		Player alice = join("Alice");
		Player bob = join("Bob");
		alice.addPermission("spawnprotection.remove");
		assertEquals(lang("removedProtection"), sp(alice, "sp remove"));
		assertEquals(lang("notProtected"), sp(alice, "sp remove"));
		assertEquals(said("removedOtherProtection", "Bob"), sp(console, "sp remove Bob"));
		assertEquals(said("playerNotProtected", "Bob"), sp(console, "sp remove Bob"));
		// With both protections removed, neither direction is cancelled any more.
		assertFalse(hit(alice, bob) || hit(bob, alice));
		server.quit(alice);
		alice = join("Alice");
		assertFalse(SpawnProtection.isProtected(alice.getUniqueId()));
		assertEquals(-1, JoinQuitListener.getRemainingTime(alice.getUniqueId()));

		assertEquals(lang("usageRemoveOther"), sp(console, "sp remove"));
		assertEquals(said("playerNotFound", "Dave"), sp(console, "sp remove Dave"));
		assertEquals(said("missingPermission", "spawnprotection.remove"), sp(bob, "sp remove"));
		assertEquals(said("missingPermission", "spawnprotection.remove.others"), sp(bob, "sp remove Alice"));
	}

	@Test
	void addRestartsTheFullProtection() throws Exception {
		start(60000, 30000);
		Player alice = join("Alice");
		// The counter must be above 0 so that add reports a reset rather than a new protection.
		Thread.sleep(100);
		assertEquals(said("timerReset", "Alice"), sp(console, "sp add Alice"));
		assertEquals(0, SpawnProtection.getCounter(alice.getUniqueId()));
		// Bypasses the command to clear protection silently, so the next add must report
		// protectionAdded.
		SpawnProtection.removeProtection(alice.getUniqueId());
		assertEquals(said("protectionAdded", "Alice"), sp(console, "sp add Alice"));
		Thread.sleep(50);
		// A fresh 60000 ms, less the 50 ms sleep and some slack.
		assertTrue(JoinQuitListener.getRemainingTime(alice.getUniqueId()) > 59000);

		assertEquals(lang("usageAdd"), sp(console, "sp add"));
		assertEquals(said("playerNotFound", "Dave"), sp(console, "sp add Dave"));
		assertEquals(said("missingPermission", "spawnprotection.add"), sp(alice, "sp add Alice"));
	}

	@Test
	void setTimeAndSetNotifyRestartTimers() throws Exception {
		start(600000, 300000);
		Player alice = join("Alice");
		// Arguments are minutes: settime 1 becomes 60000 ms, as checked at the end, and setnotify
		// 2 becomes 120000.
		assertEquals(lang("configUpdated"), sp(console, "sp settime 1"));
		Thread.sleep(50);
		assertTrue(JoinQuitListener.getRemainingTime(alice.getUniqueId()) <= 60000);
		assertEquals(lang("configUpdated"), sp(console, "sp setnotify 2"));
		assertEquals(120000, SpawnProtection.getNotifyInterval());
		assertEquals(said("invalidArgument", "x"), sp(console, "sp settime x"));
		assertEquals(said("invalidArgument", "x"), sp(console, "sp setnotify x"));
		assertEquals(lang("usageSetTime"), sp(console, "sp settime"));
		assertEquals(lang("usageSetNotify"), sp(console, "sp setnotify"));
		assertEquals(said("missingPermission", "spawnprotection.settime"), sp(alice, "sp settime 5"));
		assertEquals(said("missingPermission", "spawnprotection.setnotify"), sp(alice, "sp setnotify 5"));
		// The rejected settime calls leave the 60000 from settime 1 in place.
		assertEquals(60000, SpawnProtection.getProtectionTime());
	}

	@Test
	void reloadReadsConfigFromDisk() throws Exception {
		start(600000, 300000);
		Player alice = join("Alice");
		String text = new String(Files.readAllBytes(config().toPath()), StandardCharsets.UTF_8);
		// Literal replacements change both a number and a language line on disk before reloading.
		write(config(), text.replace("protectionTime: 600000", "protectionTime: 120000").replace("Reloading the configuration.", "Reloaded."));
		assertEquals(said("missingPermission", "spawnprotection.reload"), sp(alice, "sp reload"));
		sp(console, "sp reload");
		// Only a re-read of the file could produce this text.
		assertEquals("\u00a7aReloaded.", SpawnProtection.getLang("reload"));
		assertEquals(120000, SpawnProtection.getProtectionTime());
		Thread.sleep(50);
		assertTrue(JoinQuitListener.getRemainingTime(alice.getUniqueId()) <= 120000);
	}

	@Test
	void languageLinesAndMinutes() throws Exception {
		start(60000, 30000);
		// The stub section wraps the plugin's live map, so this key reaches getLang without
		// saving.
		SpawnProtection.getInstance().getConfig().getConfigurationSection("lang").set("test", "&a%arg1% #lsaw %arg2%, &z");
		// Worked case: &a becomes §a, #l becomes §l, %arg1% and %arg2% take Alice and Bob, and &z
		// is left as is.
		assertEquals("\u00a7aAlice \u00a7lsaw Bob, &z", SpawnProtection.getLang("test", new String[]{"Alice", "Bob"}));
		assertEquals("\u00a7cMissing language key: \u00a76nothing", SpawnProtection.getLang("nothing"));
		assertEquals(1, SpCommandExecutor.msToMinutes(89999));
		// 89999 ms gives 1 and 90000 ms gives 2, so 30 s rounds up.
		assertEquals(2, SpCommandExecutor.msToMinutes(90000));
	}

	@Test
	void counterPastProtectionTimeEndsProtectionOnJoin() throws Exception {
		write(new File(folder, "players.txt"), "Alice\n");
		start(1000, 500);
		// The throwaway Player only supplies Alice's name-based UUID, presetting a counter five
		// times the 1000 ms protection time.
		SpawnProtection.setCounter(new Player("Alice", true).getUniqueId(), 5000);
		Player alice = join("Alice");
		// Protection ends at once on join, with no reminder first.
		assertEquals(lang("protectionEnd"), alice.getMessages());
		assertFalse(SpawnProtection.isProtected(alice.getUniqueId()));
	}
}
