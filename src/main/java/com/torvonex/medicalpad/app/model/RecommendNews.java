package com.torvonex.medicalpad.app.model;

/**
 * A recommended news item. RecListAdapter names it only as the element type of a list it never
 * fills; the items themselves travel as JSONObject.
 */
public class RecommendNews extends BaseModel {
}
