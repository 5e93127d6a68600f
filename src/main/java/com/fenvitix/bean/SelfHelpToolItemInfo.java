package com.fenvitix.bean;

import java.util.ArrayList;
import java.util.List;

// PLACEHOLDER: replaced by the help-center pages work (issue 4)
public class SelfHelpToolItemInfo {
    public static List<SelfHelpToolItemInfo> getSelfHelpItems() {
        return new ArrayList<>();
    }
}
