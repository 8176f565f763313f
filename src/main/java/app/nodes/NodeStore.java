package app.nodes;

import android.text.TextUtils;

import com.android.tools.r8.GeneratedOutlineSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NodeStore {
    public static class Holder {
        public static NodeStore instance = new NodeStore();
    }
    public List<Node> regularNodes = new ArrayList();
    public List<Node> premiumNodes = new ArrayList();

    public void clearNodes(boolean z) {
        if (z) {
            this.premiumNodes.clear();
        } else {
            this.regularNodes.clear();
        }
    }

    public Node getNode(int i, boolean z) {
        List<Node> nodes = getNodes(z);
        if (i < 0 || i >= nodes.size()) {
            return null;
        }
        return nodes.get(i);
    }

    public Node findNodeById(int i, boolean z) {
        List<Node> nodes = getNodes(z);
        for (int i2 = 0; i2 < nodes.size(); i2++) {
            if (nodes.get(i2).nodeId == i) {
                return nodes.get(i2);
            }
        }
        return null;
    }

    public List<Node> getNodes(boolean z) {
        if (z) {
            return this.premiumNodes;
        }
        return this.regularNodes;
    }

    public boolean isListEmpty(boolean z) {
        return getNodes(z).isEmpty();
    }

    public static class Label {
        public int labelColor = 0;
        public String labelText = "";
        public int labelType = 0;
    }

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
        public String searchIndex;
        public long uploadBytes = 0;

        // Converts each character, then returns the joined upper-case parts, a space and their first letters.
        public static String buildSearchKey(String str) {
            String str2;
            if (TextUtils.isEmpty(str)) {
                return "";
            }
            String str3 = "";
            String str4 = str3;
            List<String> list = null;
            if (str != null && !str.isEmpty()) {
                list = new ArrayList();
                try {
                    if (str.length() != 0) {
                        StringBuffer stringBuffer = new StringBuffer();
                        for (int i = 0; i < str.length(); i++) {
                            stringBuffer.append(com.github.promeg.pinyinhelper.Pinyin.toPinyin(str.charAt(i)));
                            if (i != str.length() - 1) {
                                stringBuffer.append("|");
                            }
                        }
                        str2 = stringBuffer.toString();
                    } else {
                        str2 = str;
                    }
                    list = Arrays.asList(str2.split("\\|"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (int i2 = 0; i2 < list.size(); i2++) {
                String str5 = list.get(i2);
                if (str5 != null && str5.length() > 0) {
                    String upperCase = str5.toUpperCase();
                    if (!upperCase.contains("(") && !upperCase.contains(")")) {
                        str3 = GeneratedOutlineSupport.l(str3).append(upperCase.substring(0, 1)).toString();
                        str4 = GeneratedOutlineSupport.g(str4, upperCase);
                    }
                }
            }
            return GeneratedOutlineSupport.g(GeneratedOutlineSupport.g(str4, " "), str3);
        }

        public void setNameAndTags(String str, String str2) {
            this.name = str;
            this.searchIndex = str;
            this.searchIndex = GeneratedOutlineSupport.i(new StringBuilder(), this.searchIndex, " ");
            this.searchIndex += buildSearchKey(str);
            String[] split = str2.split(",");
            for (int i = 0; i < split.length; i++) {
                this.searchIndex = GeneratedOutlineSupport.i(new StringBuilder(), this.searchIndex, " ");
                this.searchIndex += split[i];
                this.searchIndex = GeneratedOutlineSupport.i(new StringBuilder(), this.searchIndex, " ");
                this.searchIndex += buildSearchKey(split[i]);
            }
        }
    }
}
