/*
 * Stand-in for the platform's CAS filter callback interface (not available here): the filter calls
 * it once a ticket is validated.
 */
package com.nornerex.integration.cas.filter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jasig.cas.client.validation.Assertion;

public interface IValidateTicketCallback {

    void onSuccessfulValidation(HttpServletRequest request, HttpServletResponse response, Assertion assertion);
}
