package ida.gui.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Classes and methods to handle intervals (like nr series).
 * 
 */
public class IntervalCalculator {
    
    /**
     * Creates an int representation of a Integer (Java bean) array.
     * @param arr --- Array of base type Integer
     * @return An int[]-array with the same content
     */
    public static int[] toPrimType(Integer[] arr){
        // A null element throws a NullPointerException on unboxing.
        int[] nr = new int[arr.length];
        for(int i=0;i<arr.length;i++){
            nr[i] = arr[i];
        }
        return nr;
    }

    /**
     * Groups given numbers into interval of continous integers, like 1,2,3,6,7,8
     * @param numbers --- The numbers to group
     * @return The intervals or null, if no numbers were given
     */
    public static Interval[] getIntervals(Integer[] numbers) {
        return getIntervals(toPrimType(numbers));
    }
    
    /**
     * Groups given numbers into interval of continuous integers, like 1,2,3,6,7,8
     * @param numbers --- Is sorted within method!
     * @return The intervals or null, if no numbers were given
     */
    public static Interval[] getIntervals(int[] numbers) {
        // Sorts the caller's array in place.
        Arrays.sort(numbers);
        List<Interval> list = new ArrayList<Interval>(1);

        // begin stays -1 until the first number has been read.
        int begin = -1;
        int end = -1;
        int last = -1;

        // Sorted input 1,2,3,6,7,8 gives the intervals 1-3 and 6-8, each holding its first and
        // last number. A repeated number starts a new interval, so 1,2,2,3 gives 1-2 and 2-3.
        for (Integer nr : numbers) {
            if (begin == -1) {
                end = begin = last = nr;
            } else {
                // is there a gap?
                if (last == nr - 1) {
                    end = nr;
                } else {
                    // gap!
                    list.add(new Interval(begin, end));
                    end = begin = nr;
                }
                last = nr;
            }
        }
        if (begin != -1 && end != -1) {
            list.add(new Interval(begin, end));
        }
        
        // Empty input gives null, not an empty array.
        if(list.isEmpty()){
            return null;
        }

        return list.toArray(new Interval[0]);
    }
    
}
