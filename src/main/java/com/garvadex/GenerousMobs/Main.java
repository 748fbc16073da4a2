/*
 * On enable, the default config is written before anything reads it, a missing economy stops the
 * start before any listener exists, and the optional feed check finishes before EventListener is
 * built, with update and version already set.
 */
package com.garvadex.GenerousMobs;

import javax.xml.parsers.DocumentBuilderFactory;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.java.JavaPlugin;
import org.w3c.dom.Element;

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
		// The newest item of the files feed names the newest release, as in "GenerousMobs v1.1".
		if (getConfig().getBoolean("UpdateCheck.Enabled")) {
			try {
				Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(getConfig().getString("UpdateCheck.Url")).getElementsByTagName("item").item(0);
				String title = item.getElementsByTagName("title").item(0).getTextContent();
				// Only an exact suffix match counts as current: when 1.0 is running, "GenerousMobs
				// v1.1" sets update and "GenerousMobs v1.0" does not.
				if (!title.endsWith(" v" + getDescription().getVersion())) {
					update = true;
					version = title;
					getLogger().info(title + " is available.");
				}
			} catch (Exception e) {
				// Any failure here, such as no Url or a feed without an item, is only logged;
				// update stays false and enabling goes on.
				getLogger().warning("Could not read the update feed: " + e);
			}
		}
		getServer().getPluginManager().registerEvents(new EventListener(this), this);
	}

}
