/*
 * Holds one onboarding page in public mutable fields that the constructor sets and callers read
 * directly, with no getters.
 */
package com.caldarex.candadoble.objects;

/**
 * One onboarding page: title, description and a drawable resource id.
 */
public class OnboardingItem {
    public String title;
    public String description;
    public int image;

    public OnboardingItem(String title, String description, int image) {
        this.title = title;
        this.description = description;
        this.image = image;
    }
}
