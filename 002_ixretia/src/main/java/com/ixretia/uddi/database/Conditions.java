package com.ixretia.uddi.database;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A list of SQL condition fragments and nested Conditions, joined by a single conjunction.
 * toString() yields null when nothing was appended.
 */
public class Conditions {
  public static final int AND_CONJUNCTION = 1;
  public static final int OR_CONJUNCTION = 2;

  private ArrayList conditionList = new ArrayList();
  private int conjunction;

  private Conditions(int conjunction){

    this.conjunction = conjunction;

  }

  public static Conditions getAndedConditions(){

    return new Conditions(AND_CONJUNCTION);

  }

  public static Conditions getOredConditions(){

    return new Conditions(OR_CONJUNCTION);

  }

  public void appendCondition(String condition){
      // Null fragments are ignored, so optional filters can be appended without checks.
      if (condition!=null)
        conditionList.add(condition);
  }
  public void appendCondition(Conditions conditions){
      if(conditions!=null)
        conditionList.add(conditions);
  }

  public boolean isEmpty() {
    return conditionList==null || conditionList.size()==0;
  }

  public String toString(){
    StringBuffer s = new StringBuffer();
    // Printing flattens the lists in place, so toString() changes the structure of this object and
    // of its nested ones.
    print(this, s);
    if (s.length() == 0) return null;
    else return s.toString();
  }

  private static void print(Conditions c, StringBuffer s){

    flatten(c);

    if(c.conditionList.size()==0){
      return;
    }

    Iterator iter = c.conditionList.iterator();
    Object item;
    int i=0;
    while (iter.hasNext()){
      if (i!=0)
        if (c.conjunction == AND_CONJUNCTION)
          s.append(" AND ");
        else
          s.append(" OR ");
      Object o = iter.next();
      item=o;
      if (item instanceof String){
        s.append((String) item);
      }else{

        Conditions nested = (Conditions) item;

        // Only nested groups that survive flattening are parenthesized. Those have the other
        // conjunction and at least two items.
        s.append("(");
        print(nested, s);
        s.append(")");

      }
      i+=1;
    }

  }

  private static void flatten(Conditions c){

    if(c.conditionList.size()==0) return;

    int i=0;
    Object item = null;
    while (i<c.conditionList.size()){

      item = c.conditionList.get(i);
      if (item instanceof Conditions){

        Conditions nested = (Conditions) item;
        // The nested group is flattened first, so one that shrinks to one item or none is inlined
        // too. Same-conjunction and single-item groups are inlined. Empty groups vanish. For
        // example, AND(a, AND(b, c), OR(d), OR(e, f)) prints "a AND b AND c AND d AND (e OR f)".
        flatten(nested);
        if (nested.conjunction == c.conjunction || nested.conditionList.size() <= 1){

          // replace with nested list
          c.conditionList.remove(i);
          // i is not advanced, so the inlined items are examined again and deeper same-conjunction
          // nesting collapses too.
          c.conditionList.addAll(i, nested.conditionList);

        }else{
          i++;
        }

      }else{
        i++;
      }

    }

  }

}
