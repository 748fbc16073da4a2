// Stand-in for a Bukkit server, not a Minecraft server: it loads the plugin that plugin.yml names,
// offers an in-memory economy as Vault does, ticks 20 times a second and takes typed lines for
// what players do.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	private static volatile boolean typing = true;

	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Player> players = new HashMap<>();
	private final PrintStream out;

	public Server(PrintStream out) {
		this.out = out;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	// creates and enables the plugin, with plugins/<name>/ under root as its data folder
	public JavaPlugin load(File root) throws ReflectiveOperationException {
		PluginDescriptionFile description = new PluginDescriptionFile(Server.class.getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(root, "plugins/" + description.getName()), description);
		pluginManager.enablePlugin(plugin);
		return plugin;
	}

	public void type(String line) throws ReflectiveOperationException {
		String[] word = line.trim().split("\\s+");
		List<String> rest = Arrays.asList(word).subList(2, word.length);
		Economy economy = servicesManager.load(Economy.class);
		if (word[0].equals("join")) {
			Player player = (Player) spawn("Player", (proxy, method, args) -> switch (method.getName()) {
				case "getName" -> word[1];
				// A permission holds only if it is listed after the name on the join line; Bukkit
				// would also grant plugin.yml defaults and op permissions.
				case "hasPermission" -> rest.contains(args[0]);
				case "sendMessage" -> {
					out.println(word[1] + " reads: " + ((String) args[0]).replaceAll("\u00a7.", ""));
					yield null;
				}
				// Other Player methods return null, so one with a primitive result throws
				// NullPointerException, where a Bukkit player returns a value.
				default -> null;
			});
			players.put(word[1], player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		}
		else if (word[0].equals("kill")) {
			pluginManager.callEvent(new EntityDeathEvent(mob(word[2], players.get(word[1]), rest)));
		}
		else if (word[0].equals("give")) {
			economy.depositPlayer(word[1], Double.parseDouble(word[2]));
		}
		else if (word[0].equals("balance")) {
			out.printf("%s has $%.2f%n", word[1], economy.getBalance(word[1]));
		}
	}

	private LivingEntity mob(String type, Player killer, List<String> traits) throws ClassNotFoundException {
		return (LivingEntity) spawn(type, (proxy, method, args) -> switch (method.getName()) {
			case "getKiller" -> killer;
			case "isTamed" -> traits.contains("tamed");
			case "getSkeletonType" -> traits.contains("WITHER") ? Skeleton.SkeletonType.WITHER : Skeleton.SkeletonType.NORMAL;
			case "getPassenger" -> traits.contains("jockey") ? mob("Skeleton", null, List.of()) : null;
			default -> null;
		});
	}

	private static Object spawn(String type, InvocationHandler handler) throws ClassNotFoundException {
		Class<?> entity = Class.forName("org.bukkit.entity." + type);
		return Proxy.newProxyInstance(entity.getClassLoader(), new Class<?>[] {entity}, handler);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
		Server server = new Server(System.out);
		server.servicesManager.register(Economy.class, new MemoryEconomy());
		ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
		thread.submit(() -> server.load(new File("."))).get();
		thread.scheduleAtFixedRate(() -> {
			// A Bukkit server ticks until it is stopped; this loop ends once input has closed and
			// no scheduled task waits.
			if (!server.scheduler.tick() && !typing) {
				thread.shutdown();
			}
		}, 50, 50, TimeUnit.MILLISECONDS);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String typed = line;
			try {
				thread.submit(() -> {
					server.type(typed);
					return null;
				}).get();
			} catch (ExecutionException e) {
				System.out.println(e.getCause());
			}
		}
		typing = false;
	}
}
