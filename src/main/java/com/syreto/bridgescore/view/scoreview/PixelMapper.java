/*
 * Records the rectangle each drawn score entry occupies, so touch points can be mapped to entries
 * and entries back to areas. clear moves the mappings into a reuse pool that addEntry draws from
 * first, so repeated redraws reuse Mapping and RectF objects instead of allocating new ones.
 */
package com.syreto.bridgescore.view.scoreview;

import android.graphics.RectF;

import com.syreto.bridgescore.model.ScoreEntry;

import java.util.Collection;
import java.util.LinkedList;
import java.util.NoSuchElementException;

class PixelMapper {
	private Collection<Mapping> mappings = new LinkedList<Mapping>();
	private LinkedList<Mapping> reuse = new LinkedList<Mapping>();

	protected static class Mapping {
		public RectF rect;
		public ScoreEntry entry;
	}
	
	public void addEntry(float left, float top, float right, float bottom, ScoreEntry entry) {
		Mapping mapping;
		try {
			// An empty pool throws NoSuchElementException, which falls through to a fresh
			// allocation.
			mapping = reuse.removeFirst();
			mapping.rect.set(left, top, right, bottom);
		} catch (NoSuchElementException e) {
			RectF rect = new RectF(left, top, right, bottom);
			mapping = new Mapping();
			mapping.rect = rect;
		}
		mapping.entry = entry;
		mappings.add(mapping);
	}
	
	public ScoreEntry getEntry(float x, float y) {
		for (Mapping mapping : mappings) {
			// Where rectangles overlap, the earliest added mapping wins.
			if (mapping.rect.contains(x, y)) {
				return mapping.entry;
			}
		}
		return null;
	}
	
	public RectF getArea(ScoreEntry entry) {
		for (Mapping mapping : mappings) {
			// Entries match by identity, and the returned RectF is the stored one, which is
			// overwritten after the next clear and addEntry.
			if (mapping.entry == entry) {
				return mapping.rect;
			}
		}
		return null;
	}
	
	public void clear() {
		reuse.addAll(mappings);
		mappings.clear();
	}
}
