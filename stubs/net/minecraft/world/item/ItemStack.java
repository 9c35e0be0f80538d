// Stand-in for Minecraft's ItemStack: only what Baumeister and the launcher call.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
	private final Item item;
	private int count;
	private final Map<DataComponentType<?>, Object> patch = new HashMap<>();

	public ItemStack(Item item) {
		this(item, 1);
	}

	public ItemStack(Item item, int count) {
		this.item = item;
		this.count = count;
	}

	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public boolean isEmpty() {
		return item == Items.AIR || count <= 0;
	}

	public boolean is(Item other) {
		return getItem() == other;
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void shrink(int n) {
		count -= n;
	}

	public int getMaxStackSize() {
		// Always 64 here, while in Minecraft the limit depends on the item, such as 16 or 1.
		return 64;
	}

	public <T> void set(DataComponentType<T> type, T value) {
		patch.put(type, value);
	}

	public DataComponentPatch getComponentsPatch() {
		return new DataComponentPatch(Map.copyOf(patch));
	}

	public Component getHoverName() {
		if (patch.get(DataComponents.CUSTOM_NAME) instanceof Component name) return name;
		String path = getItem().id.getPath();
		StringBuilder fallback = new StringBuilder();
		for (String w : path.split("_")) fallback.append(fallback.isEmpty() ? "" : " ").append(w.substring(0, 1).toUpperCase(Locale.ROOT)).append(w.substring(1));
		return Component.translatableWithFallback("item." + getItem().id.getNamespace() + "." + path, fallback.toString());
	}
}
