// Stand-in for Fabric API's CommandRegistrationCallback: only what Baumeister and the launcher call.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;

/**
 * Unlike Fabric API, which passes a CommandBuildContext, listeners here receive a RegistryAccess.
 */
public interface CommandRegistrationCallback {
	Event<CommandRegistrationCallback> EVENT = Event.create(listeners -> (dispatcher, registryAccess, environment) -> {
		for (var l : listeners) l.register(dispatcher, registryAccess, environment);
	});

	void register(CommandDispatcher<CommandSourceStack> dispatcher, RegistryAccess registryAccess,
		Commands.CommandSelection environment);
}
