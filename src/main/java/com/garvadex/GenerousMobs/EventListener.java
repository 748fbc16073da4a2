/*
 * Pays or fines players through the plugin's economy when they kill mobs, and tells players who
 * hold a permission that an update is available when they join. onEntityDeath maps the killed
 * entity's type, and for some types its state, to a key such as "Wolf" or "Dog". The key is used
 * three ways: for a permission check, to read the "Rewards.<key>" config string, and as the mob
 * name in the message. getReward turns the split string into a signed random amount, and
 * giveReward messages the player and deposits or withdraws it. All shared state comes from the
 * Main instance: its config, update flag, version text and econ object.
 */
package com.garvadex.GenerousMobs;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Blaze;
import org.bukkit.entity.CaveSpider;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.Giant;
import org.bukkit.entity.IronGolem;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.MagmaCube;
import org.bukkit.entity.MushroomCow;
import org.bukkit.entity.Ocelot;
import org.bukkit.entity.Pig;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Silverfish;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Snowman;
import org.bukkit.entity.Spider;
import org.bukkit.entity.Squid;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Witch;
import org.bukkit.entity.Wither;
import org.bukkit.entity.Wolf;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class EventListener implements Listener {
	
	/**
	 * Source of the config, the update flag and version text, and the econ object; it is also the
	 * owner passed to the scheduler for the delayed join messages.
	 */
	private Main plugin;
	
	public EventListener(Main plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onUpdateCheck(PlayerJoinEvent event) {
		// Declared final because the anonymous BukkitRunnable below captures it.
		final Player player = event.getPlayer();
		// All three must hold for the messages: the permission, the plugin's update flag, and
		// UpdateCheck.Enabled in the config.
		if (player.hasPermission("GenerousMobs.UpdateCheck")) {
    		if (plugin.update) {
    			if (plugin.getConfig().getBoolean("UpdateCheck.Enabled")) {
    				// The task runs 20 ticks after the join (about one second at the normal tick
    				// rate), so the two lines are sent shortly after the player has joined.
    				new BukkitRunnable() {
    					public void run() {
    						player.sendMessage(ChatColor.BLUE + "[GenerousMobs] " +
		        	    			plugin.version + " is available. Get it from");
		        	    	player.sendMessage(ChatColor.BLUE + "[GenerousMobs] " +
		        	    			"dev.bukkit.org/server-mods/generousmobs/");
		        	    	}
    					}.runTaskLater(plugin, 20L);
		        	}
		        }
		}
	}

	@EventHandler
	public void onEntityDeath(EntityDeathEvent event) {
		if (event.getEntity() instanceof LivingEntity) {
			
			LivingEntity entity = event.getEntity();
			// getKiller is null when no player dealt the killing blow; instanceof is false for
			// null, so such deaths give nothing.
			if (entity.getKiller() instanceof Player) {
				
				Player player = entity.getKiller();
				
				FileConfiguration config = plugin.getConfig();
				// Filled in each branch below; every key read with config.getString must exist in
				// the config and hold a "min#max#type" string before split is called on it.
				String rewardString[];
				
				// A subtype must be tested before its parent type, or the parent's branch catches
				// it: MushroomCow before Cow, CaveSpider before Spider, MagmaCube before Slime,
				// PigZombie before Zombie. A player without the matching permission gets no reward,
				// no fine and no message.
				if (entity instanceof Bat) {
					if (hasMobPermission(player, "Bat")) {
					// Splitting "1.5#3#gain" on "#" gives ["1.5", "3", "gain"], the array
					// getReward reads by position.
					rewardString = config.getString("Rewards.Bat").split("#");
					giveReward(getReward(rewardString), player, "Bat");
					}
					else return;
				}
				else if (entity instanceof Chicken) {
					if (hasMobPermission(player, "Chicken")) {
					rewardString = config.getString("Rewards.Chicken").split("#");
					giveReward(getReward(rewardString), player, "Chicken");
					}
					else return;
				}
				else if (entity instanceof MushroomCow) {
					if (hasMobPermission(player, "MushroomCow")) {
					rewardString = config.getString("Rewards.MushroomCow").split("#");
					giveReward(getReward(rewardString), player, "MushroomCow");
					}
					else return;
				}
				else if (entity instanceof Cow) {
					if (hasMobPermission(player, "Cow")) {
					rewardString = config.getString("Rewards.Cow").split("#");
					giveReward(getReward(rewardString), player, "Cow");
					}
					else return;
				}
				else if (entity instanceof Ocelot) {
					// A tamed ocelot uses the "Cat" permission and reward key; an untamed one uses
					// "Ocelot".
					Ocelot cat = (Ocelot) entity;
					if (!cat.isTamed()) {
						if (hasMobPermission(player, "Ocelot")) {
						rewardString = config.getString("Rewards.Ocelot").split("#");
						giveReward(getReward(rewardString), player, "Ocelot");
						}
						else return;
					}
					else if (cat.isTamed()) {
						if (hasMobPermission(player, "Cat")) {
						rewardString = config.getString("Rewards.Cat").split("#");
						giveReward(getReward(rewardString), player, "Cat");
						}
						else return;
					}
				}
				else if (entity instanceof Pig) {
					if (hasMobPermission(player, "Pig")) {
					rewardString = config.getString("Rewards.Pig").split("#");
					giveReward(getReward(rewardString), player, "Pig");
					}
					else return;
				}
				else if (entity instanceof Sheep) {
					if (hasMobPermission(player, "Sheep")) {
					rewardString = config.getString("Rewards.Sheep").split("#");
					giveReward(getReward(rewardString), player, "Sheep");
					}
					else return;
				}
				else if (entity instanceof Squid) {
					if (hasMobPermission(player, "Squid")) {
					rewardString = config.getString("Rewards.Squid").split("#");
					giveReward(getReward(rewardString), player, "Squid");
					}
					else return;
				}
				else if (entity instanceof Villager) {
					if (hasMobPermission(player, "Villager")) {
					rewardString = config.getString("Rewards.Villager").split("#");
					giveReward(getReward(rewardString), player, "Villager");
					}
					else return;
				}
				else if (entity instanceof Enderman) {
					if (hasMobPermission(player, "Enderman")) {
					rewardString = config.getString("Rewards.Enderman").split("#");
					giveReward(getReward(rewardString), player, "Enderman");
					}
					else return;
				}
				else if (entity instanceof PigZombie) {
					if (hasMobPermission(player, "PigZombie")) {
					rewardString = config.getString("Rewards.PigZombie").split("#");
					giveReward(getReward(rewardString), player, "PigZombie");
					}
					else return;
				}
				else if (entity instanceof Wolf) {
					// A tamed wolf uses the "Dog" permission and reward key; an untamed one uses
					// "Wolf".
					Wolf dog = (Wolf) entity;
					if (!dog.isTamed()) {
						if (hasMobPermission(player, "Wolf")) {
						rewardString = config.getString("Rewards.Wolf").split("#");
						giveReward(getReward(rewardString), player, "Wolf");
						}
						else return;
					}
					else if (dog.isTamed()) {
						if (hasMobPermission(player, "Dog")) {
						rewardString = config.getString("Rewards.Dog").split("#");
						giveReward(getReward(rewardString), player, "Dog");
						}
						else return;
					}
				}
				else if (entity instanceof Blaze) {
					if (hasMobPermission(player, "Blaze")) {
					rewardString = config.getString("Rewards.Blaze").split("#");
					giveReward(getReward(rewardString), player, "Blaze");
					}
					else return;
				}
				else if (entity instanceof CaveSpider) {
					if (hasMobPermission(player, "CaveSpider")) {
					rewardString = config.getString("Rewards.CaveSpider").split("#");
					giveReward(getReward(rewardString), player, "CaveSpider");
					}
					else return;
				}
				else if (entity instanceof Creeper) {
					if (hasMobPermission(player, "Creeper")) {
					rewardString = config.getString("Rewards.Creeper").split("#");
					giveReward(getReward(rewardString), player, "Creeper");
					}
					else return;
				}
				else if (entity instanceof Ghast) {
					if (hasMobPermission(player, "Ghast")) {
					rewardString = config.getString("Rewards.Ghast").split("#");
					giveReward(getReward(rewardString), player, "Ghast");
					}
					else return;
				}
				else if (entity instanceof MagmaCube) {
					if (hasMobPermission(player, "MagmaCube")) {
					rewardString = config.getString("Rewards.MagmaCube").split("#");
					giveReward(getReward(rewardString), player, "MagmaCube");
					}
					else return;
				}
				else if (entity instanceof Silverfish) {
					if (hasMobPermission(player, "Silverfish")) {
					rewardString = config.getString("Rewards.Silverfish").split("#");
					giveReward(getReward(rewardString), player, "Silverfish");
					}
					else return;
				}
				else if (entity instanceof Skeleton) {
					Skeleton mob = (Skeleton) entity;
					// Only the NORMAL and WITHER types are matched; a skeleton of any other type
					// falls through both branches and gives nothing.
					if (mob.getSkeletonType() == Skeleton.SkeletonType.NORMAL) {
						if (hasMobPermission(player, "Skeleton")) {
						rewardString = config.getString("Rewards.Skeleton").split("#");
						giveReward(getReward(rewardString), player, "Skeleton");
						}
						else return;
					}
					else if (mob.getSkeletonType() == Skeleton.SkeletonType.WITHER) {
						if (hasMobPermission(player, "WitherSkeleton")) {
						rewardString = config.getString("Rewards.WitherSkeleton").split("#");
						giveReward(getReward(rewardString), player, "WitherSkeleton");
						}
						else return;
					}
				}
				else if (entity instanceof Slime) {
					if (hasMobPermission(player, "Slime")) {
					rewardString = config.getString("Rewards.Slime").split("#");
					giveReward(getReward(rewardString), player, "Slime");
					}
					else return;
				}
				else if (entity instanceof Spider) {
					Spider spider = (Spider) entity;
					// Cave spiders were already taken by their own branch, so this branch sees
					// only plain spiders. With no passenger the key is Spider, and with a Skeleton
					// rider it is SpiderJockey. A spider carrying anything else gives nothing.
					if (spider.getPassenger() == null) {
						if (hasMobPermission(player, "Spider")) {
						rewardString = config.getString("Rewards.Spider").split("#");
						giveReward(getReward(rewardString), player, "Spider");
						}
						else return;
					}
					else if (spider.getPassenger() instanceof Skeleton) {
						if (hasMobPermission(player, "SpiderJockey")) {
						rewardString = config.getString("Rewards.SpiderJockey").split("#");
						giveReward(getReward(rewardString), player, "SpiderJockey");
						}
						else return;
					}
				}
				else if (entity instanceof Witch) {
					if (hasMobPermission(player, "Witch")) {
					rewardString = config.getString("Rewards.Witch").split("#");
					giveReward(getReward(rewardString), player, "Witch");
					}
					else return;
				}
				else if (entity instanceof Zombie) {
					if (hasMobPermission(player, "Zombie")) {
					rewardString = config.getString("Rewards.Zombie").split("#");
					giveReward(getReward(rewardString), player, "Zombie");
					}
					else return;
				}
				else if (entity instanceof Snowman) {
					if (hasMobPermission(player, "SnowGolem")) {
					rewardString = config.getString("Rewards.SnowGolem").split("#");
					giveReward(getReward(rewardString), player, "SnowGolem");
					}
					else return;
				}
				else if (entity instanceof IronGolem) {
					if (hasMobPermission(player, "IronGolem")) {
					rewardString = config.getString("Rewards.IronGolem").split("#");
					giveReward(getReward(rewardString), player, "IronGolem");
					}
					else return;
				}
				else if (entity instanceof EnderDragon) {
					if (hasMobPermission(player, "EnderDragon")) {
					rewardString = config.getString("Rewards.EnderDragon").split("#");
					giveReward(getReward(rewardString), player, "EnderDragon");
					}
					else return;
				}
				else if (entity instanceof Wither) {
					if (hasMobPermission(player, "Wither")) {
					rewardString = config.getString("Rewards.Wither").split("#");
					giveReward(getReward(rewardString), player, "Wither");
					}
					else return;
				}
				else if (entity instanceof Giant) {
					if (hasMobPermission(player, "Giant")) {
					rewardString = config.getString("Rewards.Giant").split("#");
					giveReward(getReward(rewardString), player, "Giant");
					}
					else return;
				}
				
				}
			}
		}
	
	// data is "min#max#gain" or "min#max#loss"; a loss is returned as a negative amount
	private Double getReward(String[] data) {
		
		// A new Random is created on each call.
		Random random = new Random();
		
		Double reward;
		
		// Each of the three fields must be present and the first two must parse as numbers, or
		// this step throws and no reward is given.
		Double minReward = Double.valueOf(data[0]);
		Double maxReward = Double.valueOf(data[1]);
		
		String rewardType = data[2];
		
		if (rewardType.equals("gain")) {
			// Equal bounds return the fixed amount. This also keeps nextInt from being called with
			// a bound of 0, which would throw.
			if (minReward.equals(maxReward)) {
				reward = maxReward;
				return reward;
			}
			// Amounts step in cents. For min 1.00 and max 3.50 the bound is 250, nextInt gives 0
			// to 249, and dividing by 100 and adding min gives 1.00 to 3.49, so max itself is
			// never reached. The int cast truncates, so a range under 0.01 always yields min. A
			// max below min gives a negative bound, and nextInt throws on it.
			reward = random.nextInt((int) ((maxReward - minReward) * 100)) / 100.0 + minReward;
			return reward;
		}
		else if (rewardType.equals("loss")) {
			if (minReward.equals(maxReward)) {
				// max minus twice max is just -max: a fixed loss of 5 returns -5.0.
				reward = maxReward - (maxReward * 2);
				return reward;
			}
			reward = random.nextInt((int) ((maxReward - minReward) * 100)) / 100.0 + minReward;
			// This negates the rolled amount, so 2.37 becomes -2.37. If min is 0 and the roll is
			// 0, the result is 0.0, and giveReward then reports an award of $0.00 instead of a
			// fine.
			reward = reward - (reward * 2);
			return reward;
		}
		
		// The type check is exact and case-sensitive, so "Gain" or "LOSS" fall through to null.
		return null;
	}
	
	/**
	 * The sign of the amount picks the path. A positive amount is deposited, a negative one is
	 * withdrawn as a fine, and zero only sends a message.
	 */
	private void giveReward(Double reward, Player player, String mobName) {
		
		// Another type than gain or loss gives no reward.
		if (reward == null) return;
		
		// US currency format, so 2.5 prints as "$2.50" and 1234.5 as "$1,234.50".
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
		
		if (reward > 0) {
			player.sendMessage(ChatColor.DARK_GREEN + "You were awarded "
					+ ChatColor.GOLD + nf.format(reward) + ChatColor.DARK_GREEN
					+ " for defeating a " + ChatColor.GOLD + mobName + ChatColor.DARK_GREEN + "!");
			// Accounts are addressed by player name, both here and in the withdraw calls below.
			plugin.econ.depositPlayer(player.getName(), reward);
		}
		else if (reward < 0) {
			// This turns the fine back into a positive amount for the message and the withdrawal:
			// -4.25 becomes 4.25.
			reward = reward - (reward * 2);
			player.sendMessage(ChatColor.RED + "You were fined "
					+ ChatColor.GOLD + nf.format(reward) + ChatColor.RED
					+ " for defeating a " + ChatColor.GOLD + mobName + ChatColor.RED + "!");
			// A fine larger than the balance takes only what is there, so the balance ends at zero
			// instead of going negative. For example, a balance of 3.00 and a fine of 4.25
			// withdraws 3.00, though the message already stated 4.25.
			if (plugin.econ.getBalance(player.getName()) < reward) {
				plugin.econ.withdrawPlayer(player.getName(), plugin.econ.getBalance(player.getName()));
				return;
			}
			plugin.econ.withdrawPlayer(player.getName(), reward);
		}
		else {
			// Reached when a gain has min and max both 0, when a roll lands on 0 with min 0, or
			// when such a roll comes from a loss; nothing is deposited or withdrawn.
			player.sendMessage(ChatColor.DARK_GREEN + "You were awarded "
					+ ChatColor.GOLD + "$0.00" + ChatColor.DARK_GREEN
					+ " for defeating a " + ChatColor.GOLD + mobName + ChatColor.DARK_GREEN + "!");
			return;
		}
		
	}
	
	private boolean hasMobPermission(Player player, String mobName) {
		
		// The node is "GenerousMobs.Mob." plus the same key used for the reward path, for example
		// GenerousMobs.Mob.SpiderJockey.
		if (player.hasPermission("GenerousMobs.Mob." + mobName)) {
			return true;
		}
		else return false;
		
	}

}
