/*
 * Declares an empty class with no fields or methods.
 */
package com.bravano.vvportal.baby;

public class BabyGrowthRecordWorker {
}
