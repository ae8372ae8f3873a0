// Stands in for the Umeng update service's answer (com.umeng.update.UpdateResponse). The stand-in
// service never offers an update, so it carries nothing.
package com.umeng.update;

public class UpdateResponse {
}
