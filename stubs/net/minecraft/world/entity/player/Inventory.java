// Stand-in for Minecraft's Inventory: only what Baumeister and the launcher call.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public final class Inventory {
	private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));

	public List<ItemStack> getNonEquipmentItems() {
		return items;
	}

	public boolean add(ItemStack stack) {
		// Stacks that carry components never merge here, while Minecraft merges stacks whose item
		// and components are equal.
		boolean plain = stack.getComponentsPatch().isEmpty();
		for (int i = 0; i < items.size() && !stack.isEmpty() && plain; i++) {
			ItemStack s = items.get(i);
			if (s.is(stack.getItem()) && s.getComponentsPatch().isEmpty() && s.getCount() < s.getMaxStackSize()) {
				int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
				s.setCount(s.getCount() + n);
				stack.shrink(n);
			}
		}
		for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
			if (!items.get(i).isEmpty()) continue;
			if (stack.getCount() <= stack.getMaxStackSize()) {
				items.set(i, stack);
				return true;
			}
			items.set(i, new ItemStack(stack.getItem(), stack.getMaxStackSize()));
			stack.shrink(stack.getMaxStackSize());
		}
		return stack.isEmpty();
	}

	public void setChanged() {
	}
}
