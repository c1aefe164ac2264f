/*
 * Sorts site entries by their pinyin key: insert walks an unbalanced binary search tree to place
 * each new node, and inOrder walks the tree iteratively to return the entries in ascending key
 * order. Nodes are never removed.
 */
package com.example.misrobot.futuredoctor.utils;

import com.example.misrobot.futuredoctor.Bean.SchoolInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 按拼音首字母排序单位的二叉查找树：首字母相同的单位保持插入的先后顺序
 */
public class SiteBSTree {

    private static class Node {
        final SchoolInfo info;
        Node left;
        Node right;

        Node(SchoolInfo info) {
            this.info = info;
        }
    }

    private Node root;

    /**
     * Comparison is String.compareTo, so it is case-sensitive: "B" sorts before "a". Example:
     * inserting b, a, b puts a to the left of the first b and the second b to its right, and
     * inOrder then yields a, b, b.
     */
    public void insert(String initial, String name) {
        Node node = new Node(new SchoolInfo(initial, name));
        if (root == null) {
            root = node;
            return;
        }
        // Keys inserted already sorted form a single chain, so each later insert walks every node.
        Node current = root;
        while (true) {
            // 相同的首字母放到右子树，中序遍历时排在先插入的后面
            if (initial.compareTo(current.info.getPinyin()) < 0) {
                if (current.left == null) {
                    current.left = node;
                    return;
                }
                current = current.left;
            } else {
                if (current.right == null) {
                    current.right = node;
                    return;
                }
                current = current.right;
            }
        }
    }

    /**
     * 中序遍历：按首字母排好序的单位
     */
    public List<SchoolInfo> inOrder() {
        // An empty tree gives an empty list; a list used as a stack replaces recursion.
        List<SchoolInfo> result = new ArrayList<>();
        List<Node> stack = new ArrayList<>();
        Node current = root;
        while (current != null || !stack.isEmpty()) {
            // Push the whole left spine; the top of the stack is then the smallest unvisited node.
            while (current != null) {
                stack.add(current);
                current = current.left;
            }
            current = stack.remove(stack.size() - 1);
            result.add(current.info);
            // After a node, its right subtree holds the next larger keys.
            current = current.right;
        }
        return result;
    }
}
