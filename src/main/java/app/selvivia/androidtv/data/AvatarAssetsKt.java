/*
 * Defines the fixed avatar catalogue and builds shuffled picker rows from it. The static
 * initializer fills AVATAR_SETS once, using numbered to turn a prefix and numbers into keys such
 * as "cats_07". Each AvatarSet pairs a title resource id with its key list. avatarPickerRows reads
 * those shared lists, shuffles a copy of each with the caller's Random, moves the selected key to
 * the front, and adds "initial" to the first row only. AVATAR_COLORS is a separate list of color
 * values stored as Long.
 */
package app.selvivia.androidtv.data;

import app.selvivia.androidtv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.random.Random;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public abstract class AvatarAssetsKt {
    public static final List AVATAR_SETS;
    public static final List<Long> AVATAR_COLORS = Arrays.asList(new Long[]{Long.valueOf(4294217649L), Long.valueOf(4293943954L), Long.valueOf(4293673082L), Long.valueOf(4293227379L), Long.valueOf(4294198070L), Long.valueOf(4294945681L), Long.valueOf(4294937189L), Long.valueOf(4294930499L), Long.valueOf(4294948685L), Long.valueOf(4294940672L), Long.valueOf(4294964637L), Long.valueOf(4294963574L), Long.valueOf(4294961979L), Long.valueOf(4294956367L), Long.valueOf(4294951175L), Long.valueOf(4292667253L), Long.valueOf(4289648001L), Long.valueOf(4286695300L), Long.valueOf(4284922730L), Long.valueOf(4283283116L), Long.valueOf(4283289825L), Long.valueOf(4283417591L), Long.valueOf(4282557941L), Long.valueOf(4288653530L), Long.valueOf(4286154443L), Long.valueOf(4291728344L), Long.valueOf(4290406600L), Long.valueOf(4293558524L), Long.valueOf(4287985101L), Long.valueOf(4289956095L), Long.valueOf(4294967295L), Long.valueOf(4292927712L), Long.valueOf(4290624957L), Long.valueOf(4287669422L), Long.valueOf(4288776319L)});

    static {
        // Default set interleaves "c_NN" and "r_NN" keys for 1..40
        ArrayList defaultKeys = new ArrayList();
        IntIterator defaultIterator = (IntIterator) new IntRange(1, 40).iterator();
        while (defaultIterator.hasNext()) {
            int number = defaultIterator.nextInt();
            // For number 3 this appends "c_03" and then "r_03", so the default set holds 80 keys
            // in the order c_01, r_01, c_02, r_02 and so on.
            defaultKeys.addAll(CollectionsKt.plus(numbered("c", Arrays.asList(Integer.valueOf(number))), numbered("r", Arrays.asList(Integer.valueOf(number)))));
        }
        // People set uses 1..64 without a few excluded numbers
        IntProgression peopleRange = new IntRange(1, 64);
        // Removing these four numbers leaves 60 people numbers, the same count as the other
        // numbered sets.
        Collection excluded = Arrays.asList(new Integer[]{Integer.valueOf(9), Integer.valueOf(35), Integer.valueOf(36), Integer.valueOf(38)});
        List peopleNumbers;
        if (excluded.isEmpty()) {
            peopleNumbers = CollectionsKt.toList(peopleRange);
        } else {
            ArrayList filtered = new ArrayList();
            Iterator peopleIterator = peopleRange.iterator();
            while (peopleIterator.hasNext()) {
                Object number = peopleIterator.next();
                // The range yields boxed Integer values, so contains matches them by value against
                // this list of Integers.
                if (!excluded.contains(number)) {
                    filtered.add(number);
                }
            }
            peopleNumbers = filtered;
        }
        // The order here is the row order in the picker. The default set must stay first, because
        // avatarPickerRows adds "initial" only to the row at index 0.
        AVATAR_SETS = Arrays.asList(new AvatarSet[]{new AvatarSet(R.string.avatar_set_default, defaultKeys), new AvatarSet(R.string.avatar_set_cats, numbered("cats", new IntRange(1, 60))), new AvatarSet(R.string.avatar_set_dogs, numbered("dogs", new IntRange(1, 60))), new AvatarSet(R.string.avatar_set_critters, numbered("critters", new IntRange(1, 60))), new AvatarSet(R.string.avatar_set_robots, numbered("bottts", new IntRange(1, 60))), new AvatarSet(R.string.avatar_set_people, numbered("avataaars", peopleNumbers)), new AvatarSet(R.string.avatar_set_adventurers, numbered("adventurer", new IntRange(1, 60)))});
    }

    /**
     * Builds one picker row per set, in AVATAR_SETS order. Each row is a shuffled copy, so the
     * shared key lists are never reordered. A non-null selectedKey that is in a set moves to the
     * front of that row.
     */
    public static final ArrayList<AvatarSet> avatarPickerRows(Random random, String selectedKey) {
        Iterable iterable = AVATAR_SETS;
        ArrayList<AvatarSet> arrayList = new ArrayList(10);
        int i = 0;
        for (Object obj : iterable) {
            int i2 = i + 1;
            AvatarSet avatarSet = (AvatarSet) obj;
            List mutableList = CollectionsKt.toMutableList((Iterable) avatarSet.keys);
            // Fisher-Yates shuffle
            int lastIndex = mutableList.size() - 1;
            while (lastIndex > 0) {
                // The bound is exclusive, so nextInt falls in 0..lastIndex. An element may
                // therefore stay in place, which keeps every ordering equally likely.
                int nextInt = random.nextInt(lastIndex + 1);
                // This swaps in one expression: set(lastIndex, x) returns the old value at
                // lastIndex, which is then stored at nextInt. With [a,b,c], lastIndex 2 and
                // nextInt 0, the list becomes [c,b,a].
                mutableList.set(nextInt, mutableList.set(lastIndex, mutableList.get(nextInt)));
                lastIndex--;
            }
            // Move the currently selected key to the front
            if (selectedKey != null && mutableList.contains(selectedKey)) {
                // The result is a new list with the same keys, and selectedKey is no longer
                // repeated further back.
                mutableList = CollectionsKt.plus(Arrays.asList(selectedKey), CollectionsKt.minus((Iterable<? extends String>) mutableList, selectedKey));
            }
            // "initial" goes in front of the selected key. Picking "r_05" therefore gives a first
            // row that starts with "initial" and then "r_05".
            arrayList.add(new AvatarSet(avatarSet.title, i == 0 ? CollectionsKt.plus(Arrays.asList("initial"), mutableList) : mutableList));
            i = i2;
        }
        return arrayList;
    }

    /**
     * Formats each number with at least two digits under Locale.ROOT, so ("cats", 7) gives
     * "cats_07" and 60 gives "cats_60". Numbers of 100 or more get three digits.
     */
    public static final ArrayList numbered(String prefix, Iterable iterable) {
        ArrayList arrayList = new ArrayList(10);
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            arrayList.add(String.format(Locale.ROOT, "%s_%02d", Arrays.copyOf(new Object[]{prefix, Integer.valueOf(((Number) it.next()).intValue())}, 2)));
        }
        return arrayList;
    }
}
