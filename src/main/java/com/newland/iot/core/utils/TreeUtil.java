/*
 * Recursive helpers over a FarmLand tree that is linked through children lists, with
 * parentFarmLand back-links and per-node checked and selectedNum state. Each helper walks depth
 * first from the given root. A null root is skipped: findItemById returns null and
 * getSelectedChilds returns -1.
 */
package com.newland.iot.core.utils;

import com.newland.iot.fiotje.model.FarmLand;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreeUtil {


	public static void main(String[] args) {
		List<FarmLand> items = new ArrayList<FarmLand>();
		FarmLand farmLand = new FarmLand();
	}

	/**
	 * Sets the parent link on every descendant; the root's own parentFarmLand is left unchanged.
	 */
	public static void recursionTree(FarmLand root) {
		if (root != null) {
			for (FarmLand item : root.children) {
				item.parentFarmLand = root;
				recursionTree(item);
			}
		}
	}

	/**
	 * Does the same walk as recursionTree.
	 */
	public static void createUndirectedTree(FarmLand root) {
		if (root != null) {
			for (FarmLand item : root.children) {
				item.parentFarmLand = root;
				recursionTree(item);
			}
		}
	}

	public static FarmLand findItemById(FarmLand root, String id) {

		if(root != null && id != null){
			FarmLand result = null;
			// Only the node's id is trimmed, so an id argument with spaces never matches.
			if (id.equals(root.id.trim())) {
				return root;
			}
			for (FarmLand item : root.children) {
				result = findItemById(item, id);
				if(result != null)
					return result;
			}
		}
		return null;
	}

	/**
	 * Counts checked leaves: inner nodes store the sum in selectedNum and their own checked flag
	 * is ignored. Example: a root with two leaves, one of them checked, gets selectedNum 1 and
	 * returns 1. Leaves end with selectedNum 0.
	 */
	public static int getSelectedChilds(FarmLand root) {
		if(root != null){
			root.selectedNum = 0;
			if(root.children.size() > 0){
				for (FarmLand item: root.children) {
					root.selectedNum += getSelectedChilds(item);
				}
				return root.selectedNum;
			}
			else {
				return root.isChecked() ? 1 : 0;
			}
		}
		return -1;
	}
	
	public static void clearSelectedChilds(FarmLand root) {
		if(root != null){
			root.selectedNum = 0;
			root.setChecked(false);
			for (FarmLand item: root.children) {
				clearSelectedChilds(item);
			}
		}
	}

	public static void selectAllChilds(FarmLand root,boolean bChecked) {
		if(root != null){
			root.setChecked(bChecked);
			for (FarmLand item: root.children) {
				selectAllChilds(item,bChecked);
			}
		}
	}

	/**
	 * Collects the ids of every checked node, inner nodes included, in pre-order.
	 */
	public static void getSelectedChild(FarmLand root, List<String> selectChilds) {
		if (root != null) {
			if (root.isChecked()) {
				selectChilds.add(root.id);
			}
			for (FarmLand item : root.children) {
				getSelectedChild(item, selectChilds);
			}
		}
	}

	public static void getSelectedChildName(FarmLand root, List<String> selectChildNames) {
		if (root != null) {
			// Only leaves count here, so a checked parent adds no name.
			if (root.isChecked() && root.children.size() <= 0) {
				selectChildNames.add(root.text);
			}
			for (FarmLand item : root.children) {
				getSelectedChildName(item, selectChildNames);
			}
		}
	}

	public static void initFarmLandCheck(FarmLand root){
		// A new Date is made on every recursive call, so descendants can carry slightly later
		// times than the root.
		Date date = new Date();
		if (root != null) {
			if (root.status == 1) {
				root.setChecked(true);
			} else {
				root.setChecked(false);
			}
			root.initDate = date;
			for (FarmLand item : root.children) {
				initFarmLandCheck(item);
			}
		}
	}
}
