/*
 * Runs the plugin end to end: each test writes a config.yml under a temporary root, registers the
 * in-memory economy, loads the plugin, then feeds join, kill and give lines to Server.type.
 * Assertions read what players were told from out and balances from the economy, and the notice
 * tests tick the scheduler by hand.
 */
package com.garvadex.GenerousMobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;
import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each test starts the plugin in the server stand-in, as a server does, and types what players do.
class GenerousMobsTest {

	@TempDir
	File root;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server = new Server(new PrintStream(out, true));
	MemoryEconomy economy = new MemoryEconomy();

	private Path config() {
		return root.toPath().resolve("plugins/GenerousMobs/config.yml");
	}

	/**
	 * Writing the config first makes saveDefaultConfig keep it, and the economy must be registered
	 * before load because onEnable disables the plugin when it finds none.
	 */
	private JavaPlugin start(String config) throws Exception {
		Files.createDirectories(config().getParent());
		Files.writeString(config(), config);
		server.getServicesManager().register(Economy.class, economy);
		return server.load(root);
	}

	private String type(String... lines) throws Exception {
		// Clearing out first makes the result hold only the output of these lines.
		out.reset();
		for (String line : lines) {
			server.type(line);
		}
		return out.toString();
	}

	private String defaults() throws Exception {
		return new String(getClass().getResourceAsStream("/config.yml").readAllBytes());
	}

	@Test
	void startPaysFromTheKeptConfig() throws Exception {
		// Every "Enabled: true" in the defaults becomes false, so no update feed is read.
		assertTrue(start(defaults().replace("Enabled: true", "Enabled: false")).isEnabled());
		assertEquals("Steve reads: You were awarded $1.00 for defeating a Cow!\n",
				type("join Steve GenerousMobs.Mob.Cow", "kill Steve Cow"));
		assertEquals(1.0, economy.getBalance("Steve"));
	}

	@Test
	void startWithoutEconomyWritesConfigAndDisables() throws Exception {
		// With no economy registered, saveDefaultConfig has still run first and written the
		// defaults, but no listener is registered, so the kill prints nothing.
		assertFalse(server.load(root).isEnabled());
		assertEquals(defaults(), Files.readString(config()));
		assertEquals("", type("join Steve GenerousMobs.Mob.Cow", "kill Steve Cow"));
	}

	@Test
	void rangesPayWholeCentsFromMinBelowMaxAndFixedEntriesExactly() throws Exception {
		start("Rewards: {Zombie: 1#1.25#gain, Spider: 1#1.25#loss, Creeper: 2.5#2.5#gain}\n");
		type("join Steve GenerousMobs.Mob.Zombie GenerousMobs.Mob.Spider GenerousMobs.Mob.Creeper", "give Steve 500");
		double balance = 500;
		for (int i = 0; i < 400; i++) {
			// Only 1.00 through 1.24 matches, so each payment from the 1#1.25 entries must be a
			// whole cent, at least 1 and below 1.25.
			Matcher paid = Pattern.compile("(awarded|fined) \\$(1\\.([01]\\d|2[0-4])) ")
					.matcher(type("kill Steve " + (i % 2 == 0 ? "Zombie" : "Spider")));
			assertTrue(paid.find());
			balance += (i % 2 == 0 ? 1 : -1) * Double.parseDouble(paid.group(2));
			assertEquals(balance, economy.getBalance("Steve"), 1e-6);
		}
		assertEquals("Steve reads: You were awarded $2.50 for defeating a Creeper!\n", type("kill Steve Creeper"));
		assertEquals(balance + 2.5, economy.getBalance("Steve"), 1e-6);
	}

	@Test
	void finesTakeAtMostTheBalanceAndZeroOnlyTells() throws Exception {
		start("Rewards: {Pig: 4#4#loss, Chicken: 0#0#gain}\n");
		type("join Steve GenerousMobs.Mob.Pig GenerousMobs.Mob.Chicken", "give Steve 10", "kill Steve Pig");
		assertEquals(6, economy.getBalance("Steve"));
		type("kill Steve Pig");
		// The balance runs 10, 6, 2; this third fine still reports $4.00 but takes only the 2 that
		// is left.
		assertEquals("Steve reads: You were fined $4.00 for defeating a Pig!\n", type("kill Steve Pig"));
		assertEquals(0, economy.getBalance("Steve"));
		type("give Steve 1");
		assertEquals("Steve reads: You were awarded $0.00 for defeating a Chicken!\n", type("kill Steve Chicken"));
		assertEquals(1, economy.getBalance("Steve"));
	}

	@Test
	void noPermissionOrNoKillingPlayerDoesNothing() throws Exception {
		start("Rewards: {Cow: 1#1#gain}\n");
		// Steve holds only the Pig permission, and "-" names no joined player, so the second kill
		// has a null killer.
		assertEquals("", type("join Steve GenerousMobs.Mob.Pig", "kill Steve Cow", "kill - Cow"));
		assertEquals(0, economy.getBalance("Steve"));
	}

	@Test
	void eachVariantIsPaidFromItsOwnEntry() throws Exception {
		String[] names = {"Cat", "Dog", "WitherSkeleton", "SpiderJockey", "MushroomCow", "CaveSpider", "MagmaCube",
				"PigZombie", "Ocelot", "Wolf", "Skeleton", "Spider", "Cow", "Slime", "Zombie"};
		// The first four names are paid for these kills: a tamed Ocelot as Cat, a tamed Wolf as
		// Dog, a wither Skeleton as WitherSkeleton and a Spider with a Skeleton rider as
		// SpiderJockey.
		String[] kills = {"Ocelot tamed", "Wolf tamed", "Skeleton WITHER", "Spider jockey"};
		String config = "Rewards:\n", join = "join Steve";
		for (int i = 0; i < names.length; i++) {
			// Entry i pays exactly i, so the amount shows which entry paid: WitherSkeleton, at
			// index 2, gives $2.00.
			config += "  " + names[i] + ": " + i + "#" + i + "#gain\n";
			join += " GenerousMobs.Mob." + names[i];
		}
		start(config);
		type(join);
		for (int i = 0; i < names.length; i++) {
			assertEquals("Steve reads: You were awarded $" + i + ".00 for defeating a " + names[i] + "!\n",
					type("kill Steve " + (i < kills.length ? kills[i] : names[i])));
		}
	}

	// release null: no feed to read
	private String noticeAfter(int ticks, String enabled, String release) throws Exception {
		Path feed = root.toPath().resolve("files.rss");
		Files.deleteIfExists(feed);
		if (release != null) {
			Files.writeString(feed, "<rss><channel><item><title>GenerousMobs v" + release + "</title></item></channel></rss>");
		}
		// A fresh Server drops the listener and waiting tasks of the previous start, so ticks
		// count from zero again.
		server = new Server(new PrintStream(out, true));
		start("UpdateCheck: {Enabled: " + enabled + ", Url: '" + feed.toUri() + "'}\n");
		// Only Steve holds GenerousMobs.UpdateCheck, so Alex is never told.
		type("join Steve GenerousMobs.UpdateCheck", "join Alex");
		for (int i = 0; i < ticks; i++) {
			server.getScheduler().tick();
		}
		return out.toString();
	}

	@Test
	void aNewerReleaseIsToldToPermittedPlayersTwentyTicksAfterJoining() throws Exception {
		assertEquals("", noticeAfter(19, "true", "9.9"));
		assertEquals("Steve reads: [GenerousMobs] GenerousMobs v9.9 is available. Get it from\n"
				+ "Steve reads: [GenerousMobs] dev.bukkit.org/server-mods/generousmobs/\n", noticeAfter(20, "true", "9.9"));
	}

	@Test
	void noNoticeWhenDisabledUpToDateOrTheFeedCannotBeRead() throws Exception {
		// The running version comes from plugin.yml, so that title counts as current; null leaves
		// no feed file, so reading fails and is only logged.
		String running = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml")).getVersion();
		assertEquals("", noticeAfter(40, "false", "9.9") + noticeAfter(40, "true", running) + noticeAfter(40, "true", null));
	}
}
