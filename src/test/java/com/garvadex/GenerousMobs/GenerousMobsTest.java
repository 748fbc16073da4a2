package com.garvadex.GenerousMobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;
import org.bukkit.Server;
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

	private JavaPlugin start(String config) throws Exception {
		Files.createDirectories(config().getParent());
		Files.writeString(config(), config);
		server.getServicesManager().register(Economy.class, economy);
		return server.load(root);
	}

	private String type(String... lines) throws Exception {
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
		assertTrue(start(defaults().replace("Enabled: true", "Enabled: false")).isEnabled());
		assertEquals("Steve reads: You were awarded $1.00 for defeating a Cow!\n",
				type("join Steve GenerousMobs.Mob.Cow", "kill Steve Cow"));
		assertEquals(1.0, economy.getBalance("Steve"));
	}

	@Test
	void startWithoutEconomyWritesConfigAndDisables() throws Exception {
		assertFalse(server.load(root).isEnabled());
		assertEquals(defaults(), Files.readString(config()));
		assertEquals("", type("join Steve GenerousMobs.Mob.Cow", "kill Steve Cow"));
	}
}
