// Stand-in for the Bukkit API: runs each task on the tick its delay names.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private final Map<Runnable, Long> tasks = new LinkedHashMap<>();
	private long tick;

	public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
		// Scheduling the same Runnable again replaces its earlier run; Bukkit would run both.
		tasks.put(task, tick + delay);
	}

	// one server tick; true while tasks wait
	public boolean tick() {
		tick++;
		List<Runnable> due = new ArrayList<>();
		tasks.entrySet().removeIf(task -> task.getValue() <= tick && due.add(task.getKey()));
		due.forEach(Runnable::run);
		return !tasks.isEmpty();
	}
}
