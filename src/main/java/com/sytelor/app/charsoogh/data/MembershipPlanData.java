/*
 * Holds one membership plan's index, name, description, price, day count, two status values, an
 * amount and a profile flag. All of them are strings, with no parsing or checks. The fields are
 * public and also reachable through getters and setters, so callers can use either.
 */
package com.sytelor.app.charsoogh.data;

public class MembershipPlanData {
    public String index ;
    public String planName ;
    public String planDescription ;
    public String planPrice ;
    public String planDays ;
    public String visitContactStatus ;
    public String submitAdStatus ;
    public String advAmount ;
    public String hasProfile ;

    /**
     * Every field is filled through its setter, with index last. The setters only assign, so this
     * order does not change the result, but any logic added to a setter will run at construction.
     */
    public MembershipPlanData(String index , String planName , String planDescription , String planPrice , String planDays , String visitContactStatus , String submitAdStatus , String advAmount , String hasProfile){

        this.setPlanName(planName);
        this.setPlanDescription(planDescription);
        this.setPlanPrice(planPrice);
        this.setPlanDays(planDays);
        this.setVisitContactStatus(visitContactStatus);
        this.setSubmitAdStatus(submitAdStatus);
        this.setAdvAmount(advAmount);
        this.setHasProfile(hasProfile);
        this.setIndex(index);
    }

    /**
     * The index is kept as text, so callers that need a number must parse it.
     */
    public void setIndex(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }

    /**
     * The profile flag is a string, so callers compare its text rather than test a boolean.
     */
    public void setHasProfile(String hasProfile) {
        this.hasProfile = hasProfile;
    }

    public String getHasProfile() {
        return hasProfile;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanDescription() {
        return planDescription;
    }

    public void setPlanDescription(String planDescription) {
        this.planDescription = planDescription;
    }

    /**
     * The price is text, so any formatting in it is kept as given.
     */
    public String getPlanPrice() {
        return planPrice;
    }

    public void setPlanPrice(String planPrice) {
        this.planPrice = planPrice;
    }

    /**
     * The day count is text and is never checked to be numeric.
     */
    public String getPlanDays() {
        return planDays;
    }

    public void setPlanDays(String planDays) {
        this.planDays = planDays;
    }

    public String getVisitContactStatus() {
        return visitContactStatus;
    }

    public void setVisitContactStatus(String visitContactStatus) {
        this.visitContactStatus = visitContactStatus;
    }

    public String getSubmitAdStatus() {
        return submitAdStatus;
    }

    public void setSubmitAdStatus(String submitAdStatus) {
        this.submitAdStatus = submitAdStatus;
    }

    public String getAdvAmount() {
        return advAmount;
    }

    public void setAdvAmount(String advAmount) {
        this.advAmount = advAmount;
    }
}
