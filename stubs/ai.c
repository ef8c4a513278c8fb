/* Stand-in for SmartAi's native library "ai" (skeleton). */
