/*
 * Empty response type that both enrollment lookups in RestPuckApi return; it declares no fields or
 * methods.
 */
package com.cydero.analytics.ab;

public class EnrollmentResponse {
}
