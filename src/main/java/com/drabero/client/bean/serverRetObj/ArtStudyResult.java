/*
 * Server reply that adds no fields to BaseResult.
 */
package com.drabero.client.bean.serverRetObj;

public class ArtStudyResult extends BaseResult
{

}
