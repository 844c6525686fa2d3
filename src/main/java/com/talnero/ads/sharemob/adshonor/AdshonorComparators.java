/*
 * Defines two orderings for picking an ad. GROUP_ORDER sorts AdshonorDataGroup instances, and
 * ITEM_ORDER sorts the AdItem entries inside a group. Both are stateless comparators built from
 * chained integer differences. Each tier returns early on a nonzero difference and falls through
 * to the next tier on a tie.
 */
package com.talnero.ads.sharemob.adshonor;

import com.talnero.ads.sharemob.data.AdItem;

import java.util.Comparator;

public class AdshonorComparators {
    // Higher rank first, then higher price bid, then fewer shows, then higher random factor.
    public static Comparator<AdshonorDataGroup> GROUP_ORDER = new Comparator<AdshonorDataGroup>() {
        @Override
        public int compare(AdshonorDataGroup g1, AdshonorDataGroup g2) {
            return compareGroups(g1, g2);
        }

        public int compareGroups(AdshonorDataGroup g1, AdshonorDataGroup g2) {
            int rankDiff = 0;
            // Ranks are compared only when neither first rank is -1, the value getFirstItemRank
            // returns for an empty group. For example, first ranks 3 and 5 give rankDiff 5 - 3 =
            // 2, so g2 sorts ahead of g1.
            if (g1.getFirstItemRank() != -1 && g2.getFirstItemRank() != -1) {
                rankDiff = g2.getFirstItemRank() - g1.getFirstItemRank();
                if (0 != rankDiff) {
                    return rankDiff;
                }
            }
            // The price tier is skipped whenever either first rank is 0, as well as on equal bids.
            // In those cases control falls to the show-count tier.
            if (g1.getFirstItemRank() != 0 && g2.getFirstItemRank() != 0 && 0 != (g2.getPriceBid() - g1.getPriceBid())) {
                return g2.getPriceBid() - g1.getPriceBid();
            }
            // Compares the show counts summed over each group's items, so the group with fewer
            // total shows comes first.
            int showCountDiff = g1.getShowCount() - g2.getShowCount();
            if (0 != showCountDiff) {
                return showCountDiff;
            }
            // The random factor is created on first use and then kept, so a group compares
            // consistently across repeated calls within one sort.
            return g2.getCompareFactor() - g1.getCompareFactor();
        }
    };
    // Higher rank first when both items carry rank info, then fewer shows, then higher priority.
    public static Comparator<AdItem> ITEM_ORDER = new Comparator<AdItem>() {
        @Override
        public int compare(AdItem a1, AdItem a2) {
            return compareItems(a1, a2);
        }

        public int compareItems(AdItem a1, AdItem a2) {
            int rankDiff = 0;
            // If either item has no rank info, the rank tier is skipped entirely, and the ordering
            // uses only show count and then priority.
            if (a1.getRankInfo() == null || a2.getRankInfo() == null) {
                int showCountDiff = a1.getShowCount() - a2.getShowCount();
                if (0 != showCountDiff) {
                    return showCountDiff;
                }
                return a2.getPriority() - a1.getPriority();
            }
            rankDiff = a2.getRank() - a1.getRank();
            if (0 != rankDiff) {
                return rankDiff;
            }
            int showCountDiff = a1.getShowCount() - a2.getShowCount();
            if (0 != showCountDiff) {
                return showCountDiff;
            }
            return a2.getPriority() - a1.getPriority();
        }
    };
}
