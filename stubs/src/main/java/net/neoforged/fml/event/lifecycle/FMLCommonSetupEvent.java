// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent (not FML): posted on
// the mod bus after registries and configs are ready.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
