package com.garvadex.GenerousMobs;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's start: takes Vault's economy and registers EventListener, which reads econ, update
 * and version.
 */
public class Main extends JavaPlugin {
	
	public Economy econ;
	public boolean update;
	public String version;
	
	@Override
	public void onEnable() {
		saveDefaultConfig();
		econ = getServer().getServicesManager().load(Economy.class);
		if (econ == null) {
			getLogger().severe("No economy found through Vault; disabling GenerousMobs.");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		getServer().getPluginManager().registerEvents(new EventListener(this), this);
	}

}
