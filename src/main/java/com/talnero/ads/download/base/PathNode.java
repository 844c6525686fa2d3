/*
 * Keeps a process-wide tree of named nodes under a static root, addressed by slash-separated paths
 * such as "/a/b". Folders hold children in a weak-value map while each child holds its parent
 * strongly, so a path node survives only while something keeps it or a descendant alive. Nodes
 * refer weakly to an attached item, and tree reads and changes synchronize on PathNode.class.
 */
package com.talnero.ads.download.base;

import com.talnero.common.settings.Preconditions2;
import com.talnero.ads.download.item.ContentItem;
import com.talnero.ads.download.item.DownloadItem;

import java.lang.ref.WeakReference;

public class PathNode {

	private final FolderNode parent;
	private final String nodeName;
	/**
	 * Weak, so the node never keeps its item alive; getItem returns null once the item is
	 * collected.
	 */
	private WeakReference<DownloadItem> item;
	/**
	 * The root's own name never appears in a path, because getPathSegments stops before reaching
	 * it.
	 */
	private static FolderNode root = new FolderNode(null, "ROOT");

	private PathNode(FolderNode paramParent, String paramNodeName) {
		Preconditions2.assertNotNull(paramNodeName);
		parent = paramParent;
		nodeName = paramNodeName;
	}

	public PathNode getParent() {
		synchronized (PathNode.class) {
			Preconditions2.assertTrue((this == root)
					|| (this.parent != null));
			return this.parent;
		}
	}

	public void setItem(DownloadItem item) {
		synchronized (PathNode.class) {
			// Only a ContentItem on an item node or a ContentAlbum on a folder node passes; the
			// item is linked back through setPathNode before the weak reference is stored.
			Preconditions2
					.assertTrue((((item instanceof ContentItem)) && ((this instanceof PathNode.ItemNode)))
							|| (((item instanceof ContentAlbum)) && ((this instanceof PathNode.FolderNode))));
			item.setPathNode(this);
			this.item = new WeakReference<DownloadItem>(item);
			return;
		}
	}

	public DownloadItem getItem() {
		synchronized (PathNode.class) {
			return this.item == null ? null
					: this.item.get();
		}
	}

	public String toString() {
		synchronized (PathNode.class) {
			StringBuilder localStringBuilder = new StringBuilder();
			// For a node reached by "/a/b" this gives "/a/b"; the root gives the empty string.
			String[] arrayOfString = getPathSegments();
			for (int i = 0; i < arrayOfString.length; i++) {
				localStringBuilder.append("/").append(arrayOfString[i]);
			}
			return localStringBuilder.toString();
		}
	}

	public static void clearAll() {
		synchronized (PathNode.class) {
			if (root == null) {
				return;
			} else {
				root.clearChildren();
				return;
			}
		}
	}

	/**
	 * Walks or creates a folder for every segment, so "/apps/games" yields folder games under
	 * apps, and "" yields the root itself.
	 */
	public static PathNode findNode(String path) {
		Preconditions2.assertNotNull(path);
		synchronized (PathNode.class) {
			FolderNode ret = null;
			String[] splits = splitPath(path);
			if (splits.length == 0) {
				ret = root;
				return ret;
			} else {
				ret = root;
				for (int i = 0; i < splits.length - 1; i++) {
					ret = ret.getOrCreateFolder(splits[i]);
				}
				ret = ret.getOrCreateFolder(splits[(splits.length - 1)]);
				Preconditions2.assertNotNull(ret);
				return ret;
			}
		}
	}

	public static PathNode findOrCreateItem(String path) {
		Preconditions2.assertNotNull(path);
		synchronized (PathNode.class) {
			FolderNode node = null;
			ItemNode ret = null;
			String[] arrayOfString = splitPath(path);
			// An empty path has no last segment to become the item node; a prefix segment that
			// names an existing item node fails the folder type assertion.
			Preconditions2.assertTrue(arrayOfString.length > 0);
			node = root;
			for (int i = 0; i < arrayOfString.length - 1; i++) {
				node = node
						.getOrCreateFolder(arrayOfString[i]);
			}
			ret = node.getOrCreateItem(arrayOfString[(arrayOfString.length - 1)]);
			Preconditions2.assertNotNull(ret);
			return ret;
		}
	}

	/* Names of the nodes from below the root down to this node. */
	private String[] getPathSegments() {
		synchronized (PathNode.class) {
			int i = 0;
			// First pass counts the depth, second fills the array from the end: a node at /a/b/c
			// counts 3 and fills indices 2, 1, 0 with c, b, a.
			for (PathNode node = this; node != root; node = node.parent) {
				i++;
			}
			String[] arrayOfString = new String[i];
			for (PathNode node = this; node != root; node = node.parent) {
				arrayOfString[(--i)] = node.nodeName;
			}
			return arrayOfString;
		}
	}

	public static String[] splitPath(String fullPath) {
		// The empty path means the root; otherwise the leading slash is removed and the rest
		// split, so "/a/b/" gives [a, b] because split drops trailing empties, while "/" gives one
		// empty segment.
		if (fullPath.length() == 0) {
			return new String[0];
		}
		if (fullPath.charAt(0) != '/') {
			throw new RuntimeException("malformed path:" + fullPath);
		}
		return fullPath.substring(1).split("/");
	}

	public static void clearPath(String fullPath) {
		Preconditions2.assertNotNull(fullPath);
		synchronized (PathNode.class) {
			String[] paths = splitPath(fullPath);
			if (paths.length == 0) {
				clearAll();
			} else {
				// Missing folders along the path are created first; after clearing, nodes held
				// elsewhere keep their parent links, but a later lookup of the same path builds
				// fresh nodes.
				FolderNode localFolderNode = root;
				for (int i = 0; i < paths.length; i++) {
					localFolderNode = localFolderNode.getOrCreateFolder(paths[i]);
				}
				localFolderNode.clearChildren();
			}
		}
	}

	private static class ItemNode extends PathNode {
		ItemNode(PathNode.FolderNode paramParent, String paramNodeName) {
			super(paramParent, paramNodeName);
		}
	}

	private static class FolderNode extends PathNode {
		/**
		 * Created on first child lookup; a child that nothing else references can drop out of this
		 * map.
		 */
		WeakValueCaches.WeakValueMap<String, PathNode> children;

		FolderNode(PathNode.FolderNode paramParent, String paramNodeName) {
			super(paramParent, paramNodeName);
		}

		public PathNode.FolderNode getOrCreateFolder(String paramString) {
			synchronized (PathNode.class) {
				if (this.children == null)
					this.children = new WeakValueCaches.WeakValueMap<>();
				PathNode localPathNode = this.children.get(paramString);
				PathNode.FolderNode localFolderNode = null;
				if (localPathNode != null) {
					// A name already taken by an item node cannot be reused as a folder; the
					// assertion rejects it.
					Preconditions2.assertTrue(localPathNode instanceof PathNode.FolderNode);
					localFolderNode = (PathNode.FolderNode) localPathNode;
				}
				// Also reached when the earlier child was collected, since the weak map then
				// returns null.
				if (localFolderNode == null) {
					localFolderNode = new PathNode.FolderNode(this, paramString);
					this.children.put(paramString, localFolderNode);
				}
				Preconditions2.assertNotNull(localFolderNode);
				return localFolderNode;
			}
		}

		public PathNode.ItemNode getOrCreateItem(String paramString) {
			synchronized (PathNode.class) {
				if (this.children == null)
					this.children = new WeakValueCaches.WeakValueMap<>();
				PathNode localPathNode = this.children.get(paramString);
				PathNode.ItemNode localItemNode = null;
				if (localPathNode != null) {
					Preconditions2.assertTrue(localPathNode instanceof PathNode.ItemNode);
					localItemNode = (PathNode.ItemNode) localPathNode;
				}
				if (localItemNode == null) {
					localItemNode = new PathNode.ItemNode(this, paramString);
					this.children.put(paramString, localItemNode);
				}
				Preconditions2.assertNotNull(localItemNode);
				return localItemNode;
			}
		}

		/**
		 * Holds no lock itself; its callers in the outer class hold PathNode.class.
		 */
		private void clearChildren() {
			if (this.children == null)
				return;
			this.children.clear();
		}
	}

}
