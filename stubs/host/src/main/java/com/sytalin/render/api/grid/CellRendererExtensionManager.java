// Stand-in for the absent host application: the registry of grid cell renderer extensions.
package com.sytalin.render.api.grid;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CellRendererExtensionManager {

	public enum RendererType {
		HEADER
	}

	private record Entry(ICellRenderer<?> renderer, int priority, RendererType type) {
	}

	private static final CellRendererExtensionManager sInstance = new CellRendererExtensionManager();

	private final List<Entry> entries = new CopyOnWriteArrayList<>();

	public static CellRendererExtensionManager instance() {
		return sInstance;
	}

	public void registerRenderer(ICellRenderer<?> renderer, int priority, RendererType type) {
		entries.add(new Entry(renderer, priority, type));
	}

	public void unregisterRenderer(ICellRenderer<?> renderer) {
		entries.removeIf(e -> e.renderer() == renderer);
	}

	/** The renderers of a type, highest priority first. */
	public List<ICellRenderer<?>> getRenderers(RendererType type) {
		return entries.stream().filter(e -> e.type() == type).sorted(Comparator.comparingInt(e -> -e.priority()))
				.<ICellRenderer<?>>map(Entry::renderer).toList();
	}

}
