/*
 * Yields every pairing of a down leaf path with an across leaf path from report data, with the
 * across side varying fastest. Each side's position is a stack holding the path from a root to a
 * leaf. next() snapshots both stacks into a CurrentGroups and then advances, so hasNext() answers
 * from a step already taken. Only full root-to-leaf paths are yielded, never an inner node on its
 * own.
 */
package com.sytalin.salesforce.core.rest.internal.report;

import com.sytalin.salesforce.core.rest.iapi.reportdata.Groupings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

/**
 * An iterator over the groupings from a report's data.
 *
 */
public class GroupingIterator implements Iterator<CurrentGroups> {
	private final List<Groupings> groupingsDown;
	private final List<Groupings> groupingsAcross;
	/**
	 * Holds the path from a down root to the current down leaf, with the root at the bottom;
	 * acrossStack does the same for the across tree.
	 */
	private Stack<Groupings> downStack = new Stack<>();
	private Stack<Groupings> acrossStack = new Stack<>();
	/**
	 * Set one step ahead by findNext(), so it turns false as soon as the last item has been handed
	 * out.
	 */
	private boolean hasMore = true;
	private CurrentGroups groups;
	
	/**
	 * Constructor
	 * 
	 * @param groupingsDown
	 * 	The groupings down.
	 * @param groupingsAcross
	 * 	The groupings across.
	 */
	public GroupingIterator(List<Groupings> groupingsDown, List<Groupings> groupingsAcross) {
		this.groupingsDown = groupingsDown;
		this.groupingsAcross = groupingsAcross;
		reset();
	}
	
	/**
	 * The key is the deepest node of each stack joined by "!", with "T" for an empty side. The
	 * list holds the down path and then the across path, each root first, since a Stack streams
	 * from bottom to top.
	 */
	private void prime() {
		StringBuilder key = new StringBuilder();
		if (downStack.isEmpty()) {
			key.append("T");
		} else {
			key.append(downStack.peek().getKey());
		}
		key.append("!");
		if (acrossStack.isEmpty()) {
			key.append("T");
		} else {
			key.append(acrossStack.peek().getKey());
		}
		List<Groupings> groupings = new ArrayList<>();
		downStack.stream().forEach(groupings::add);
		acrossStack.stream().forEach(groupings::add);
		groups = new CurrentGroups(key.toString(), groupings);
	}
	
	/**
	 * Resets the iterator to a beginning state.
	 */
	public void reset() {
		downStack.clear();
		acrossStack.clear();
		hasMore = true;
		// Each side is seeded on its own, so across groupings are walked with or without down
		// groupings. With neither, the iterator yields a single "T!T" item.
		if (!groupingsDown.isEmpty()) {
			// push down
			pushAllFirstChildren(downStack, groupingsDown.get(0));
		}
		if (!groupingsAcross.isEmpty()) {
			pushAllFirstChildren(acrossStack, groupingsAcross.get(0));
		}
	}
	
	/**
	 * Pushes g and then keeps following the first child, leaving the stack at the leftmost leaf
	 * under g.
	 */
	private void pushAllFirstChildren(Stack<Groupings> current, Groupings g) {
		while (g != null) {
			current.push(g);
			g = g.getGroupings().isEmpty() ? null : g.getGroupings().get(0);
		}
	}

	@Override
	public boolean hasNext() {
		return hasMore;
	}

	@Override
	public CurrentGroups next() {
		if (!hasMore) {
			throw new NoSuchElementException();
		}
		
		// Must run before findNext(), which rewrites the stacks.
		prime();
		
		hasMore = findNext();
		return groups;
	}
	
	/**
	 * Advances across first. Only when the across tree is exhausted does down move on, and across
	 * is then reseeded at its first leaf. With down roots A, B and across roots X, Y, the items
	 * are A!X, A!Y, B!X, B!Y.
	 */
	protected boolean findNext() {
		boolean result = findNext(acrossStack, groupingsAcross);
		if (!result) {
			result = findNext(downStack, groupingsDown);
			if (result) {
				if (!groupingsAcross.isEmpty()) {
					pushAllFirstChildren(acrossStack, groupingsAcross.get(0));
				}
			}
		}
		
		return result;
	}


	protected boolean findNext(Stack<Groupings> current, List<Groupings> groupings) {
		if (groupings.isEmpty()) {
			return false;
		}
		
		// Pops the leaf and moves to its next sibling. With no sibling it recurses, popping the
		// parent and trying the parent's next sibling. When the last root has no next root, it
		// returns false with the stack emptied.
		Groupings g = current.pop();
		if (current.isEmpty()) {
			int index = groupings.indexOf(g);
			if (index < 0) {
				throw new IllegalStateException("Did not find object in expected list of groupings.");
			}
			if (index + 1 < groupings.size()) {
				Groupings nextChild = groupings.get(index+1);
				pushAllFirstChildren(current, nextChild);
				return true;
			} else {
				return false;
			}
		} else {
			Groupings parent = current.peek();
			int index = parent.getGroupings().indexOf(g);
			if (index < 0) {
				throw new IllegalStateException("Did not find object in parent.");
			} else if (index + 1 < parent.getGroupings().size()) {
				Groupings newChild = parent.getGroupings().get(index+1);
				pushAllFirstChildren(current, newChild);
				return true;
			} else {
				return findNext(current, groupings);
			}
		}
		
	}

}
