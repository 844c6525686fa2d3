/*
 * Collects ad items that share an ad id into groups and gives each group the aggregate values that
 * GROUP_ORDER compares: first-item rank and price bid, total show count, and a random tie-break.
 * groupByAdId builds the groups. getItems and getAvailableItem sort the group's own list in place
 * with ITEM_ORDER, so the first-item values reflect the best-ordered item only after one of them
 * has run. getAvailableItem then returns the first item whose network check passes.
 */
package com.talnero.ads.sharemob.adshonor;

import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.common.settings.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdshonorDataGroup {
    private String posId;
    private String adId;
    private List<AdItem> items = new ArrayList<>();
    /**
     * Stays null until getCompareFactor first runs, so toString shows null for a group that has
     * not yet been compared.
     */
    private CompareFactor compareFactor;

    // Random tie-breaker used when groups are otherwise equal.
    public static class CompareFactor {
        /**
         * Drawn once per instance, in the range 0 to 999, from a Random seeded with the current
         * nanosecond clock.
         */
        public final int value = new Random(System.nanoTime()).nextInt(1000);

        CompareFactor() {

        }
    }

    /**
     * Logging calls getItems, so each logged group's list is re-sorted in place as a side effect.
     */
    public static void logGroups(List<AdshonorDataGroup> groups) {
        for (AdshonorDataGroup group : groups) {
            Logger2.log("AD.AdsHonor.Group", "adshonorDataGroup : " + group.toString());
            for (AdItem item : group.getItems()) {
                Logger2.log("AD.AdsHonor.Group", "creativeId : " + item.getCreativeId());
                Logger2.log("AD.AdsHonor.Group", "creative show cnt  : " + item.getCreativeShowCount());
                Logger2.log("AD.AdsHonor.Group", "today show cnt  : " + item.getTodayShowCount());
            }
        }
    }

    /**
     * Items with the same ad id share one group, and posId is taken from the first item seen for
     * that id. For example, items A1(ad a), B1(ad b), A2(ad a) yield two groups, with a holding
     * [A1, A2]. The returned order follows HashMap iteration, not input order.
     */
    public static List<AdshonorDataGroup> groupByAdId(List<AdItem> items) {
        List<AdshonorDataGroup> groupList = new ArrayList<>();
        Map<String, AdshonorDataGroup> groupsByAdId = new HashMap<>();
        for (AdItem item : items) {
            String adId = item.getAdId();
            AdshonorDataGroup group = groupsByAdId.get(adId);
            if (group == null) {
                group = new AdshonorDataGroup();
                group.setAdId(adId);
                group.setPosId(item.getPosId());
                groupsByAdId.put(adId, group);

            }
            group.addItem(item);
        }
        for (Map.Entry<String, AdshonorDataGroup> entry : groupsByAdId.entrySet()) {
            Logger2.log("AD.AdsHonor.Group", "convertAdshonorDataGroup entry : " + entry.getKey());
            groupList.add(entry.getValue());
        }
        return groupList;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void addItem(AdItem item) {
        items.add(item);
    }

    /**
     * Sorts in place and returns the group's live list, so changes made by a caller alter the
     * group itself.
     */
    public List<AdItem> getItems() {
        Collections.sort(items, AdshonorComparators.ITEM_ORDER);
        return this.items;
    }

    /**
     * Returns the best-ordered item that passes checkNetCondition, or null when the group is empty
     * or no item passes.
     */
    public AdItem getAvailableItem() {
        Collections.sort(items, AdshonorComparators.ITEM_ORDER);
        for (AdItem item : items) {
            boolean netOk = item.checkNetCondition();
            Logger2.log("AD.AdsHonor.Group", "check net conditon : " + netOk + " adid : " + item.getAdId() + "  creativeId : " + item.getCreativeId());
            if (netOk) {
                return item;
            }
        }
        return null;
    }

    /**
     * Sums the per-item show counts, giving 0 for an empty group.
     */
    public int getShowCount() {
        int totalShowCount = 0;
        for (AdItem item : items) {
            totalShowCount = totalShowCount + item.getShowCount();
        }
        return totalShowCount;
    }

    /**
     * Reads whatever item is at index 0. That is the top item under ITEM_ORDER only after a sort;
     * before that it is the first item added.
     */
    public int getFirstItemRank() {
        if (items.isEmpty()) {
            return -1;
        }
        return items.get(0).getRank();
    }

    /**
     * Like the rank, this is index 0's bid and depends on whether the list has been sorted. An
     * empty group reports 0.
     */
    public int getPriceBid() {
        if (items.isEmpty()) {
            return 0;
        }
        return items.get(0).getPriceBid();
    }

    public int getCompareFactor() {
        if (this.compareFactor == null) {
            this.compareFactor = new CompareFactor();
        }
        return this.compareFactor.value;
    }

    @Override
    public String toString() {
        return "AdshonorDataGroup{mPosId='" + this.posId + '\'' + ", mAdId='" + this.adId + '\'' + ", mAdshonorDatas size =" + this.items.size() + ", ShowCount  =" + getShowCount() + ", getPriceBid  =" + getPriceBid() + ", mRandomCompareFactor=" + this.compareFactor + '}';
    }
}
