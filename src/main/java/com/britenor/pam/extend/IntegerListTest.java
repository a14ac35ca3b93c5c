/*
 * Feeds IntegerList every line of a data file and then a set of fixed strings, checking after each
 * fixed parse that entries come back in order and of the right kind, range or single item. The
 * checks are assert statements, so they take effect only when the JVM runs with assertions
 * enabled.
 */
package com.britenor.pam.extend;

import java.io.BufferedReader;
import java.io.FileReader;

public class IntegerListTest {

  private IntegerList list;
  
  private void process() throws Exception {
    list = new IntegerList();
    // Data-file lines are parsed but never checked, and the problem text populate returns is
    // discarded.
    BufferedReader br = new BufferedReader(new FileReader("data/IntegerListTest.dat"));
    String s = br.readLine();
    while (s != null) {
      list.populate(s);
      s = br.readLine();
    }
    br.close();
    
    // Each populate resets the read cursor, so every check sequence starts at the first parsed
    // entry.
    list.populate("1");
    checkItem(1);
    list.populate("11");
    checkItem(11);
    list.populate("  1  ");
    checkItem(1);
    list.populate("  11  ");
    checkItem(11);
    list.populate("1,2,3,4");
    check1Through4();
    list.populate(" 1, 2 , 3  ,   4  ");
    list.populate(" 1, 2 , 3  ,   4  ");
    check1Through4();
    list.populate(" 1,2  3  ,   4  ");
    check1Through4();
    list.populate("1-4");
    checkRange(1,4);
    list.populate("1:4");
    checkRange(1,4);
    list.populate("  1  :   4  ");
    checkRange(1,4);
    list.populate("  1  -   4  ");
    checkRange(1,4);
    // Hyphen and colon both make two-element ranges, but a stepped range expands to single items:
    // 15:21:3 gives 15, 18 and 21.
    list.populate("1-4,6,8,9-11,12,15:21:3");
    checkMixture();
    // Spaces around separators are dropped, so "15-21  -  3" normalises to 15:21:3.
    list.populate(" 1-4 , 6  ,  8  ,  9  :  11  ,12,15-21  -  3  ");
    checkMixture();
    // A descending range expands to seven single items, from 4 down to -2.
    list.populate("4--2");
    checkItem(4);
    checkItem(3);
    checkItem(2);
    checkItem(1);
    checkItem(0);
    checkItem(-1);
    checkItem(-2);
  }
  
  /**
   * Checks the results of "1-4,6,8,9-11,12,15:21:3"
   */
  private void checkMixture() {
    checkRange(1,4);
    checkItem(6);
    checkItem(8);
    checkRange(9,11);
    checkItem(12);
    checkItem(15);
    checkItem(18);
    checkItem(21);
  }

  /**
   * Fails unless the next entry is a two-element range.
   */
  private void checkRange(int first, int last) {
    assert !list.isFinished();
    assert list.isNextARange();
    int[] r = list.getNextRange();
    assert r[0] == first;
    assert r[1] == last;
  }
  
  private void checkItem(int i) {
    assert !list.isFinished();
    assert !list.isNextARange();
    assert list.getNextItem() == i;
  }
  
  private void check1Through4() {
    checkItem(1);
    checkItem(2);
    checkItem(3);
    checkItem(4);
  }

  /**
   * @param args Unused
   */
  public static void main(String[] args) throws Exception {
    new IntegerListTest().process();
    System.exit(0);
  }
}
