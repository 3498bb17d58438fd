package com.prirevio.daemon.diagnose;

/**
 * A component that reports values for diagnosing problems.
 */
public interface Diagnosable {

	Diagnostics getStatsDiagnostics();

	Diagnostics getLogDiagnostics();

}
