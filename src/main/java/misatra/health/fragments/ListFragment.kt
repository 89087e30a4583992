/*
 * Open base fragment whose list update and data loaded hooks do nothing unless overridden.
 */
package misatra.health.fragments

import misatra.health.foodadditives.FoodAdditive

import java.util.ArrayList

open class ListFragment : SlidingFragment(){
    open fun updateList(position:Int){

    }
    open fun dataLoaded(foodAdditives:ArrayList<FoodAdditive>){

    }
}
