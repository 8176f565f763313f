/*
 * Holds two process-wide node lists, regular and premium, behind a single shared instance. Every
 * accessor takes a premium flag and resolves it through getNodes, so callers always work on the
 * live lists rather than on copies. Nodes carry labels and a searchIndex that setNameAndTags
 * builds from the name and comma-separated aliases. buildSearchKey turns text into uppercase
 * per-character pinyin parts followed by their initials.
 */
package app.nodes;

import android.text.TextUtils;

import com.android.tools.r8.GeneratedOutlineSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NodeStore {
    /**
     * The shared instance is created when Holder is first used, and every caller then sees the
     * same two lists.
     */
    public static class Holder {
        public static NodeStore instance = new NodeStore();
    }
    /**
     * The lists start empty and are filled elsewhere through getNodes, since getNodes returns the
     * lists themselves.
     */
    public List<Node> regularNodes = new ArrayList();
    public List<Node> premiumNodes = new ArrayList();

    public void clearNodes(boolean premium) {
        if (premium) {
            this.premiumNodes.clear();
        } else {
            this.regularNodes.clear();
        }
    }

    /**
     * Indexes into the chosen list. An index below 0 or at or past its size gives null instead of
     * an exception.
     */
    public Node getNode(int position, boolean premium) {
        List<Node> nodes = getNodes(premium);
        if (position < 0 || position >= nodes.size()) {
            return null;
        }
        return nodes.get(position);
    }

    /**
     * Linear scan that returns the first node whose nodeId matches, or null when none does.
     * Duplicate ids therefore resolve to the earliest entry.
     */
    public Node findNodeById(int id, boolean premium) {
        List<Node> nodes = getNodes(premium);
        for (int nodeIndex = 0; nodeIndex < nodes.size(); nodeIndex++) {
            if (nodes.get(nodeIndex).nodeId == id) {
                return nodes.get(nodeIndex);
            }
        }
        return null;
    }

    /**
     * Returns the live list, so adding to or removing from the result changes the store.
     */
    public List<Node> getNodes(boolean premium) {
        if (premium) {
            return this.premiumNodes;
        }
        return this.regularNodes;
    }

    public boolean isListEmpty(boolean premium) {
        return getNodes(premium).isEmpty();
    }

    /**
     * Display tag on a node. All fields start at zero or empty until they are set.
     */
    public static class Label {
        public int labelColor = 0;
        public String labelText = "";
        public int labelType = 0;
    }

    /**
     * One server entry. Traffic counters and delay start at 0, and enabled starts true.
     */
    public static class Node {
        public int delay = 0;
        public long downloadBytes = 0;
        public boolean enabled = true;
        public String country;
        public String domain;
        public String ip;
        public List<Label> labels;
        public String location;
        public String name;
        public int nodeId;
        public String province;
        public String remark;
        /**
         * Written only by setNameAndTags, which rebuilds it from scratch each time.
         */
        public String searchIndex;
        public long uploadBytes = 0;

        // Converts each character, then returns the joined upper-case parts, a space and their first letters.
        public static String buildSearchKey(String str) {
            String pinyinText;
            if (TextUtils.isEmpty(str)) {
                return "";
            }
            String firstLetters = "";
            String fullKey = firstLetters;
            List<String> list = null;
            // TextUtils.isEmpty has already returned for null or empty input, so this check always
            // passes and list is never null below.
            if (str != null && !str.isEmpty()) {
                list = new ArrayList();
                try {
                    if (str.length() != 0) {
                        StringBuffer stringBuffer = new StringBuffer();
                        for (int i = 0; i < str.length(); i++) {
                            // Each character is converted on its own, and parts are joined with
                            // "|" so they can be split apart again below.
                            stringBuffer.append(com.github.promeg.pinyinhelper.Pinyin.toPinyin(str.charAt(i)));
                            if (i != str.length() - 1) {
                                stringBuffer.append("|");
                            }
                        }
                        pinyinText = stringBuffer.toString();
                    } else {
                        pinyinText = str;
                    }
                    // If the conversion throws, list stays the empty ArrayList created above, so
                    // no parts are added.
                    list = Arrays.asList(pinyinText.split("\\|"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (int itemIndex = 0; itemIndex < list.size(); itemIndex++) {
                String pinyinItem = list.get(itemIndex);
                // Splitting drops trailing empty parts, and empty inner parts are skipped here.
                if (pinyinItem != null && pinyinItem.length() > 0) {
                    String upperCase = pinyinItem.toUpperCase();
                    // A part containing either parenthesis is left out of both the full text and
                    // the initials.
                    if (!upperCase.contains("(") && !upperCase.contains(")")) {
                        // Only the first character of each kept part goes into the initials. If
                        // the parts are "bei" and "jing", the initials become "BJ" and the full
                        // text "BEIJING".
                        firstLetters = GeneratedOutlineSupport.l(firstLetters).append(upperCase.substring(0, 1)).toString();
                        fullKey = GeneratedOutlineSupport.g(fullKey, upperCase);
                    }
                }
            }
            // Full text first, then a space, then the initials, so the example above gives
            // "BEIJING BJ".
            return GeneratedOutlineSupport.g(GeneratedOutlineSupport.g(fullKey, " "), firstLetters);
        }

        /**
         * aliasNames must be non-null, because split is called on it directly.
         */
        public void setNameAndTags(String str, String aliasNames) {
            this.name = str;
            // The index restarts from the name on every call, so earlier aliases are not kept.
            this.searchIndex = str;
            this.searchIndex = GeneratedOutlineSupport.i(new StringBuilder(), this.searchIndex, " ");
            this.searchIndex += buildSearchKey(str);
            // Each comma-separated alias adds the alias itself and then its search key, each
            // preceded by the " " separator. With "a,b", the loop runs twice.
            String[] split = aliasNames.split(",");
            for (int i = 0; i < split.length; i++) {
                this.searchIndex = GeneratedOutlineSupport.i(new StringBuilder(), this.searchIndex, " ");
                this.searchIndex += split[i];
                this.searchIndex = GeneratedOutlineSupport.i(new StringBuilder(), this.searchIndex, " ");
                this.searchIndex += buildSearchKey(split[i]);
            }
        }
    }
}
